// Stand-in for the image picker library's OnPickCompleteListener: receives the picked files' paths.
package com.lenvar.android.imagepicker;

import java.util.List;

public interface OnPickCompleteListener {
    void onPickComplete(List<String> paths);
}
