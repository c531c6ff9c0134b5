package com.fenledex.shdb.util;

import com.fenledex.shdb.http.HttpHelper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * 功能描述：文件上传（multipart/form-data，同步执行，须在子线程调用）
 */
public class UploadUtil {
	private static final MediaType JPEG = MediaType.parse("image/jpeg");
	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * 上传文件：表单字段token、phoneType，文件字段file；返回服务器的应答文本
	 */
	public static String uploadFile(File file, String url, String token, String phoneType) throws IOException {
		RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
				.addFormDataPart("token", token == null ? "" : token)
				.addFormDataPart("phoneType", phoneType == null ? "" : phoneType)
				.addFormDataPart("file", file.getName(), RequestBody.create(JPEG, file))
				.build();
		Request request = new Request.Builder().url(HttpHelper.target(url)).post(body).build();
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful())
			throw new IOException("HTTP " + response.code());
		return response.body().string();
	}
}
