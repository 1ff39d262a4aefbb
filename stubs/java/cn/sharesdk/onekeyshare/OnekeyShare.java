// Stand-in for the app's one-key share panel, written for this app.
package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * It keeps what it is given; with no share service here, show() shows nothing and only keeps
 * this share as the last one shown (lastShown), so a test can see what the user shared.
 */
public class OnekeyShare {
	private static OnekeyShare lastShown;

	private boolean disableSSO;
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String site;
	private String siteUrl;
	private String newsIdType;
	private String newsId;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setNewsIdType(String newsIdType) {
		this.newsIdType = newsIdType;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void show(Context context) {
		lastShown = this;
	}

	public static OnekeyShare lastShown() {
		return lastShown;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getNewsIdType() {
		return newsIdType;
	}

	public String getNewsId() {
		return newsId;
	}
}
