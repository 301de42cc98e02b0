/*
 * Base reply with result and message strings; GeneralCallBack also parses non-success error bodies
 * into this type.
 */
package com.lorlavio.music.models.responses;

public class EnhancedResponse {

    public String result;

    public String message;

}
