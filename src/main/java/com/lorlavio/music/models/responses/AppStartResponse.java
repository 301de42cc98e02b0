/*
 * Reply type of ApiService.startApp, adding a Settings object to the inherited result and message
 * fields.
 */
package com.lorlavio.music.models.responses;

import com.lorlavio.music.models.Settings;

public class AppStartResponse extends EnhancedResponse {

    public Settings settings;

}
