/*
 * Reply type of ApiService.getChats, adding a list of Chat objects to the inherited fields.
 */
package com.lorlavio.music.models.responses;

import com.lorlavio.music.models.Chat;

import java.util.ArrayList;

public class ChatsResponse extends EnhancedResponse {

    public ArrayList<Chat> chats;

}
