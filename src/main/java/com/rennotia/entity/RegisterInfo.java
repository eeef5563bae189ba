package com.rennotia.entity;

import java.io.Serializable;

/**
 * 注册
 */
public class RegisterInfo implements Serializable {

}
