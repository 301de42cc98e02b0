/*
 * Reply type of ApiService.getPrompts, adding a list of plain strings to the inherited fields.
 */
package com.lorlavio.music.models.responses;

import java.util.ArrayList;

public class PromptsResponse extends EnhancedResponse {

    public ArrayList<String> prompts;

}
