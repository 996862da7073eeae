package com.soldedor.fm086.beans;

/**
 * 意见反馈实体类
 */
public class YiJianFanKuiItem {

}
