/*
 * Fetches upgrade information over HTTP and parses the JSON reply into a list of OtaInfo entries.
 * requireHttpOtaInfo sends the app key and version code as request parameters in a GET to a fixed
 * absolute address. JsonResponseHandler decodes the reply into this class and passes the list and
 * the whole response to the listener. Codes 0 and 1 both count as success, and getOtaInfo returns
 * only the first entry of the list.
 */
package com.obbetia.iot.data;

import com.google.gson.annotations.SerializedName;
import com.obbetia.iot.base.ResponseListener;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.iot.net.JsonResponseHandler;
import com.obbetia.iot.net.SignedHttpClient;

import java.util.List;

/**
 * 升级信息下载数据
 * 
 */
public class SkyDataHttpOtaInfo extends ApiResponse<List<SkyDataHttpOtaInfo.OtaInfo>> {
	private static final String DEFAULT_URL = "https://upgrade.app.example/check";

	public static boolean requireHttpOtaInfo(String appKey, int appVersionCode,
			ResponseListener<List<OtaInfo>, SkyDataHttpOtaInfo> listener) {
		// A new client is created for each call, and the full DEFAULT_URL is passed to get.
		SignedHttpClient client = new SignedHttpClient();

		client.putParam("appkey", appKey);

		client.putParam("vc", appVersionCode);
		// Returns what client.get reports; the parsed reply reaches the listener with
		// List<OtaInfo> as its payload.
		return client.get(DEFAULT_URL, new JsonResponseHandler(SkyDataHttpOtaInfo.class, listener));
	}

	/**
	 * Overrides the success test so that code 1 is accepted as well as 0.
	 */
	@Override
	protected boolean isCodeOK() {
		return getCode() == 0 || getCode() == 1;
	}

	public OtaInfo getOtaInfo() {
		List<OtaInfo> list = getData();
		// Null or empty data gives null, so callers must handle a null result.
		if (list == null || list.size() == 0)
			return null;
		return list.get(0);
	}

	/**
	 * One upgrade entry, with each field filled from the JSON key named in its SerializedName
	 * annotation.
	 */
	public static class OtaInfo {

		@SerializedName("checksum")
		private String checksum;
		@SerializedName("content")
		private String content;
		@SerializedName("filesize")
		private int filesize;
		@SerializedName("url")
		private String url;
		@SerializedName("vc")
		private int vc;
		@SerializedName("version")
		private String version;

		public String getChecksum() {
			return checksum;
		}

		public void setChecksum(String checksum) {
			this.checksum = checksum;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getFilesize() {
			return filesize;
		}

		public void setFilesize(int filesize) {
			this.filesize = filesize;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getVc() {
			return vc;
		}

		public void setVc(int vc) {
			this.vc = vc;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}
}
