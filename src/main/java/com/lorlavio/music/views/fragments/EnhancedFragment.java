/*
 * Base fragment that sends error responses to the host's error display when the host is an
 * EnhancedActivity, and ignores them otherwise.
 */
package com.lorlavio.music.views.fragments;

import androidx.fragment.app.Fragment;

import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.views.activities.EnhancedActivity;

public class EnhancedFragment extends Fragment {

     void showErrorMessage(EnhancedResponse errorObj){
         if(getActivity() instanceof EnhancedActivity){
             ((EnhancedActivity) getActivity()).showErrorMessage(errorObj);
         }
     }
}
