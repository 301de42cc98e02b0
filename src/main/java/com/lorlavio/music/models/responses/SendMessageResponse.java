/*
 * Reply type of ApiService.sendMessage, adding a single Chat to the inherited fields.
 */
package com.lorlavio.music.models.responses;

import com.lorlavio.music.models.Chat;

public class SendMessageResponse extends EnhancedResponse {

    public Chat chat;

}
