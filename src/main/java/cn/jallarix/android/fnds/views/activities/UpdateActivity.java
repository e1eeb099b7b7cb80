/*
 * Shows the result of a version check and drives downloading and installing an update package.
 * onCreate asks the presenter to check, and the answer arrives in checkVersionCallback. That
 * callback stores the version and URL, reveals the button panel and, when a newer version is
 * reported, looks for a package already saved locally. The update button then either starts a
 * DownloadTask or installs the file in mFilePath. Whether that path is empty decides the button
 * text in onResume, in the download callback and after a rejected package. Installing goes ahead
 * only when the package's name and signature set match the running app.
 */
package cn.jallarix.android.fnds.views.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.UpdateContract;
import cn.jallarix.android.fnds.presenters.UpdatePresenter;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.download.DownloadTask;
import cn.jallarix.android.support.utils.Version;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateActivity extends BaseActivity<UpdatePresenter> implements
		UpdateContract.IUpdateView, View.OnClickListener {

	/**
	 * Indicator for the running version check, shown and hidden only through
	 * setProgressVisibility.
	 */
	private View mLoadingProgress;

	private View mBtnPanel;
	private TextView mVersionPrompt;
	private TextView mVersionTv;
	private TextView mDownloadBtn;
	private ProgressBar mDownloadProgress;
	/**
	 * Version name and download URL from the last checkVersionCallback. Both feed the download
	 * arguments, and mVersion also names the local file.
	 */
	private String mVersion;
	private String mUrl;
	/**
	 * Absolute path of a downloaded or already present package. Null or empty means there is
	 * nothing to install, so the button offers a download.
	 */
	private String mFilePath;

	private DownloadTask mDownloadTask;

	@Override
	protected void findViews() {
		super.setActionLeftBtn(R.mipmap.ic_back, this);
		super.setActionTitleText(R.string.app_update);

		mLoadingProgress = findViewById(R.id.check_update_progress);

		mBtnPanel = findViewById(R.id.new_update_panel);
		mVersionPrompt = (TextView) findViewById(R.id.new_version_prompt);
		mVersionTv = (TextView) findViewById(R.id.new_version_name);
		mDownloadBtn = (TextView) findViewById(R.id.update_btn);
		mDownloadBtn.setOnClickListener(this);

		mDownloadProgress = (ProgressBar) findViewById(R.id.update_progress);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_update;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 执行检查版本升级
		mPresenter.doCheckVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs the button text each time the screen returns, e.g. after the installer: a null
		// path shows download, any path shows install.
		if (TextUtils.isEmpty(mFilePath)) {
			mDownloadBtn.setText(R.string.text_download_update);
		} else {
			mDownloadBtn.setText(R.string.text_install_update);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_left_btn:
				onBackPressed();
				break;

			case R.id.update_btn:

				// 下载更新
				if (TextUtils.isEmpty(mFilePath)) {

					// The panel is hidden during the download so the button can't start a second
					// task. It is shown again in onComplete or onFailure.
					mBtnPanel.setVisibility(View.GONE);

					// The task gets the progress bar to report into. Its arguments are the URL,
					// the extension and a base name, e.g. version 1.2 gives "<app name>_v1.2" plus
					// ".apk", the same name isFileExists searches for.
					mDownloadTask = new DownloadTask(mDownloadProgress);
					mDownloadTask.setOnDownloadTaskCompleteListener(new DownloadTask.OnDownloadTaskCompleteListener() {
						@Override
						public void onComplete(String filePath) {
							// The path is stored before install() because install reads mFilePath,
							// and a rejected package clears it again.
							mFilePath = filePath;
							mDownloadBtn.setText(R.string.text_install_update);
							mBtnPanel.setVisibility(View.VISIBLE);

							install();
						}

						@Override
						public void onFailure(String message) {
							notifyMessage(message, Prompt.ERROR);
							mBtnPanel.setVisibility(View.VISIBLE);
						}
					});
					mDownloadTask.execute(mUrl, ".apk", getString(R.string.app_name) + "_v" + mVersion);

				} else {

					// 安装更新
					install();
				}


				break;
		}
	}

	/**
	 * 安装更新
	 */
	private void install() {
		// On a mismatch the file is deleted and the path cleared, so the button goes back to
		// downloading instead of offering the same rejected file.
		File apk = new File(mFilePath);
		if (!hasMatchingSignature(apk)) {
			apk.delete();
			mFilePath = null;
			mDownloadBtn.setText(R.string.text_download_update);
			return;
		}

		// The package is passed as a file Uri with the package-archive MIME type so the system
		// installer opens it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setDataAndType(
				Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 安装包与当前应用的包名和签名是否一致
	 */
	private boolean hasMatchingSignature(File apk) {
		// Reads the package name and signatures straight from the file. A missing or unreadable
		// archive, no signatures, or another package name each return false before the installed
		// app is queried.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Both signature arrays become sets, so order and repeats don't matter: the archive
			// passes only with exactly the same distinct signatures as the installed app, no more
			// and no fewer.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void setProgressVisibility(boolean visibility) {
		mLoadingProgress.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	@Override
	public void notifyMessage(String text, Prompt prompt) {
		TSnackbar.make(getRootView(), text, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
				.setPromptThemBackground(prompt)
				.show();
	}


	/**
	 * 检查版本升级的回调函数
	 *
	 * @param version 检查版本返回的版本号
	 * @param force 是否强制更新，true/false
	 * @param url 最新版本文件的下载路径
	 */
	@Override
	public void checkVersionCallback(String version, boolean force, String url) {

		// Kept for the download button and for the file name built in isFileExists.
		this.mVersion = version;
		this.mUrl = url;

		// The panel shows for either outcome; only the button inside it depends on the comparison.
		mBtnPanel.setVisibility(View.VISIBLE);

		mVersionTv.setText("v" + mVersion);

		// When Version.compareVersion returns true for the reported and current version names, the
		// button appears and a saved package is looked for. Otherwise the button is hidden and the
		// no-update prompt shown.
		if (Version.compareVersion(mVersion, Version.getVersionName())) {
			mDownloadBtn.setVisibility(View.VISIBLE);

			// 更新 -> 安装 OR 下载
			isFileExists();

		} else {
			mDownloadBtn.setVisibility(View.GONE);
			mVersionPrompt.setText(R.string.text_no_update_prompt);
		}

	}

	/**
	 * 判断安装包是否存在
	 *
	 * @return true，有安装包/false，无安装包
	 */
	private boolean isFileExists() {
		// Looks under APP.getRootPath() plus "update". If the folder or file is missing it returns
		// false and leaves mFilePath and the button text unchanged.
		String path = APP.getRootPath() + "update";
		File dir = new File(path);
		if (!dir.exists()) {
			return false;
		}
		File file = new File(path, getString(R.string.app_name) + "_v" + mVersion + ".apk");
		if (!file.exists()) {
			return false;
		}
		// Finding the file switches the button to install, so a package saved earlier isn't
		// downloaded again.
		mFilePath = file.getAbsolutePath();
		mDownloadBtn.setText(R.string.text_install_update);

		return true;
	}
}
