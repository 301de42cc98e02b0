/*
 * Reply type of ApiService.getMessages, adding a list of Message objects to the inherited fields.
 */
package com.lorlavio.music.models.responses;

import com.lorlavio.music.models.Message;

import java.util.ArrayList;

public class MessagesResponse extends EnhancedResponse {

    public ArrayList<Message> messages;

}
