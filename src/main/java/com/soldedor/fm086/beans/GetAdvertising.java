/*
 * Carousel ad bean that holds an image address and a link, filled and read through its getters and
 * setters.
 */
package com.soldedor.fm086.beans;

import java.io.Serializable;

/**
 * 首页轮播广告实体类（/App/GetBackImg 的 data 数组）
 */
public class GetAdvertising implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;//图片地址
	private String url;//点击后打开的链接

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
