package com.belvatro.framework.network;

/**
 * 以Gson序列化为Json的实体的基类
 */
public class GsonEntity {
}
