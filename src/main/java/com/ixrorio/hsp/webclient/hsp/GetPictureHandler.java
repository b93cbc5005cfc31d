/*
 * Serves a GetPicture web request: it reads the query's param type, checks or requests the
 * permissions PictureUtil maps to that type, then has PictureUtil take or pick a picture and
 * returns it to the page as a file name plus a JPEG data URL. Control passes from process,
 * possibly through the permission callback, to launchGetPicture and then processPicture. The same
 * WebClientHandlerUtil, built from the request URI, travels along that chain so the final script
 * is addressed to the callback the request named. The page callback and the closing of progress
 * dialogs are posted to the UI thread.
 */
package com.ixrorio.hsp.webclient.hsp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PermissionsUtil;
import com.ixrorio.hsp.util.PictureUtil;
import com.ixrorio.hsp.webclient.HSPWebClientHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 로컬 이미지를 base64로 인코딩하여 획득한다.
 * <p/>
 * like this "hsplsp://GetPicture?param={type}&callback={JaScript}&errorcallback={JaScript}"
 * <br/>
 * type :
 * 1 - 카메라 촬영 <br>
 * 2 - 갤러리에서 사진선택 <br>
 * <p/>
 * + 카메라 촬영 시, 권한 확인 과정이 필요하다.
 * <p/>
 *
 */
public final class GetPictureHandler implements HSPWebClientHandler {

	private final String TAG = "CheckPermissionHandler";

	private final String PERMISSION_TYPE_PARAM = "param";

	/**
	 * Result code passed to getJavascriptResult on success; for hsplsp requests a code of 0
	 * selects the callback parameter rather than errorcallback.
	 */
	private final int GET_PICTURE_SUCCESS = 0;

	/**
	 * 파라미터의 type에 해당하는 권한을 확인하고, 필요하면 요청한 뒤 사진을 획득한다.
	 * like this "hsplsp://GetPicture?param={type}&callback={JaScript}&errorcallback={JaScript}"
	 * @param url                   GetPicture 요청 url
	 * @param callback              결과 callback
     */
	@Override
	public void process(String url, final HSPWebClient.HSPWebClientCB callback) {
		final Uri uri = Uri.parse(url);
		final WebClientHandlerUtil webClientUtil = new WebClientHandlerUtil(uri);

		// 요청한 권한 타입을 확인한다.
		String param = uri.getQueryParameter(PERMISSION_TYPE_PARAM);
		// The upper-cased type is the key given to every PictureUtil lookup below and to the
		// denial alert text.
		final String requestType = param.toUpperCase();

		// 요청한 권한 타입에 해당 하는 권한 값들을 가져온다.
		final int pickPictureType = PictureUtil.GetRequestTypeIndex(requestType);
		final List<String> list = PictureUtil.GetRequestPermissionList(requestType);

		// 사용자가 이미 허락한 경우 true를 반환한다.
		boolean checkPermissionResult = PermissionsUtil.checkPermissions(list);
		Log.d(TAG, "request pickPictureType = " + pickPictureType);
		Log.d(TAG, "request permissions : " + list);
		Log.d(TAG, "checkPermissionResult = " + checkPermissionResult);
		// When the permissions are already granted the picture flow starts at once; otherwise it
		// starts only from the permission callback, and only on a successful result.
		if(checkPermissionResult) {
			launchGetPicture(webClientUtil, callback, pickPictureType);
		} else {
			// 사용자에게 권한을 요청한다.
			PermissionsUtil.requestPermissions(list, new PermissionsUtil.HSPPermissionCB() {
				@Override
				public void onReceive(HSPResult result) {
					if (result.isSuccess()) {
						launchGetPicture(webClientUtil, callback, pickPictureType);
					} else {
						String failedResourceName = PictureUtil.GetFailedGetPermissionAlertResourceString(requestType);
						PictureUtil.ShowAlertForGetPictureJob(ResourceUtil.getActivity(),
								failedResourceName, "type :" + requestType + ", no authorizition");

						// On denial the page still gets a script: the type index is passed as the
						// result code, so for hsplsp a nonzero index selects errorcallback, while
						// hsp and aosapp put it as the first argument; both string arguments are
						// empty, giving '', ''.
						final String javascript = webClientUtil.getJavascriptResult(pickPictureType,
								WebClientHandlerUtil.getJavaScriptParameter("", ""));
						// The native result is success even on denial; the denial reaches the page
						// only through the script built above.
						final HSPResult successResult = HSPResult.getSuccessResult("WEBCLIENTSERVICE");
						UiThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onResult(javascript, successResult);
								DialogManager.closeAllProgressDialog();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * GeiPicture 유틸을 작동한다.
     */
	private void launchGetPicture(final WebClientHandlerUtil webClientUtil, final HSPWebClient.HSPWebClientCB callback,
								 final int pickPictureType) {
		Log.d(TAG, "launchGetPicture");
		// PictureUtil runs the capture or pick for the given type and reports back with the
		// returned Intent, which processPicture reads.
		PictureUtil.GetPictureFromDevice(pickPictureType, new PictureUtil.HSPPictureCB() {
			@Override
			public void onReceive(HSPResult result, Intent data) {
				if(result.isSuccess()) {
					processPicture(data, webClientUtil, pickPictureType, callback);
				} else {
					// On failure only the progress dialogs are closed; the page callback is not
					// called on this path.
					Log.d(TAG, "launchGetPicture failed, result : " + result.toString());
					DialogManager.closeAllProgressDialog();
				}
			}
		});
	}

	/**
	 * 앞의 과정이 성공했을 때의 과정이다.
     */
	private void processPicture(Intent data, WebClientHandlerUtil webClientUtil, int pickPictureType,
								 final HSPWebClient.HSPWebClientCB callback) {
		Bitmap bitmap = null;

		try {
			String fileName = "";

			// 갤러리에서 사진을 선택한 경우
			if (pickPictureType == 2) {
				// Type 2 is gallery pick and type 1 is camera capture; any other index leaves
				// bitmap null and ends at the null check below. The gallery name is the provider's
				// display name and is checked by extension before the file is opened.
				fileName = getFileNameFromUri(data.getData());

				// 허용되는 파일 이미지 타입이 아니면
				if (!isAllowFileType(fileName)) {
					// 경고창 후, 종료한다.
					PictureUtil.ShowAlertForGetPictureJob(ResourceUtil.getActivity(),
							"hsp.webview.cs.photo.upload.invalid.extension",
							"invalid picture type, select file name :" + fileName);
					// Returns after the alert without calling the page callback.
					return;
				}

				// 사진을 획득한다.
				bitmap = makeBitmapByPickPicture(data);
			}
			// 카메라 촬영인 경우
			else if (pickPictureType == 1) {
				// A camera shot has no source name, so a timestamped one is generated.
				fileName = makeFileNameForCameraCapture();
				bitmap = makeBitmapByCaptureImage(data);
			}

			// Reached with null when decoding failed, the extras held no bitmap, or the type was
			// neither 1 nor 2.
			if (bitmap == null) {
				Log.e(TAG, "bitmap made with the pick picture is null");
				DialogManager.closeAllProgressDialog();
				return;
			}

			// callback
			final String javascript = webClientUtil.getJavascriptResult(GET_PICTURE_SUCCESS,
					WebClientHandlerUtil.getJavaScriptParameter(fileName, "data:image/jpeg;base64," + PictureUtil.BitmapToBase64(bitmap)));
			// The script passes two quoted strings under code 0: the file name and
			// "data:image/jpeg;base64," followed by the encoded bitmap.
			final HSPResult successResult = HSPResult.getSuccessResult("WEBCLIENTSERVICE");
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onResult(javascript, successResult);
					DialogManager.closeAllProgressDialog();
				}
			});

		} catch (IOException e) {
			// The IOException comes from opening or reading the gallery stream; it ends the flow
			// after closing dialogs, without a page callback.
			e.printStackTrace();
			DialogManager.closeAllProgressDialog();
			return;
		}
	}

	private String getExtensionOfFileName(String fileName) {
		// Takes the text after the last dot; with no dot lastIndexOf gives -1, so the whole name
		// is returned, e.g. "photo" stays "photo" and fails the type check.
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}

	private boolean isAllowFileType(String fileName) {
		String fileExtension = getExtensionOfFileName(fileName);
		// Pattern.matches needs the whole lower-cased extension to equal one alternative:
		// "Pic.JPEG" gives "jpeg" and passes, "a.jpgx" fails.
		boolean isAllow = Pattern.matches("png|gif|jpg|jpeg|bmp", fileExtension.toLowerCase());
		Log.d(TAG, "isAllowFileType filename : " + fileName + ", file extension : " + fileExtension + ", is allow : " + isAllow);
		return isAllow;
	}

	/**
	 * 파일 명을 획득한다.
	 * @param fileURI
	 * @return 파일명
	 */
	private String getFileNameFromUri(Uri fileURI) {

		// Queries the content resolver for the Uri's columns; only DISPLAY_NAME of the first row
		// is read, and the cursor is closed before returning.
		Cursor returnCursor = ResourceUtil.getContext().getContentResolver()
				.query(fileURI, null, null, null, null);
		// No row or no name gives "", which no allowed type matches.
		String filename = "";
		if (returnCursor == null) {
			return filename;
		}
		int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		if (nameIndex >= 0 && returnCursor.moveToFirst()) {
			filename = returnCursor.getString(nameIndex);
		}
		returnCursor.close();
		return filename;
	}

	/**
	 * Intent에서 사진을 생성한다.
     */
	private Bitmap makeBitmapByCaptureImage(Intent data) {
		// Reads the Bitmap stored in the result Intent's extras under key "data"; a missing key
		// gives null, which processPicture treats as failure.
		return (Bitmap) data.getExtras().get("data");
	}

	private String makeFileNameForCameraCapture() {
		// Uses the default time zone and locale; names have one-second resolution, so two captures
		// in the same second get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "IMG_" + sdf.format(new Date()) + ".jpg";//시간 그 자체로 파일명 지정
	}

	/**
	 * Intent에서 사진을 불러온다.
	 * @throws IOException
     */
	private Bitmap makeBitmapByPickPicture(Intent data) throws IOException {
		BitmapFactory.Options optOptions = new BitmapFactory.Options();
		// Sample size 4 decodes at a quarter of the width and height, about 1/16 of the pixels,
		// e.g. 4000x3000 becomes 1000x750.
		optOptions.inSampleSize = 4;

		// make inputstream
		InputStream in = ResourceUtil.getContext().getContentResolver().openInputStream(data.getData());
		try {
			// make bitmap; a file that does not decode gives null
			Bitmap decoded = BitmapFactory.decodeStream(in, null, optOptions);
			return decoded == null ? null : Bitmap.createBitmap(decoded);
		} finally {
			// Closed in finally so the stream is released even when decoding throws.
			in.close();
		}
	}
}
