/*
 * Reply type of ApiService.userRestore, adding an apiToken string to the inherited fields.
 */
package com.lorlavio.music.models.responses;

public class UserRestoreResponse extends EnhancedResponse {

    public String apiToken;

}
