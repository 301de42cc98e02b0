/*
 * Mutable holder of three public string fields for one chat, carried by ChatsResponse and
 * SendMessageResponse.
 */
package com.lorlavio.music.models;

public class Chat {

    public String id;
    public String name;
    public String created_at;

}
