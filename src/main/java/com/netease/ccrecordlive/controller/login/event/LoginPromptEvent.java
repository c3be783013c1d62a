/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.netease.ccrecordlive.controller.login.event;

import java.io.Serializable;

public class LoginPromptEvent implements Serializable {
}
