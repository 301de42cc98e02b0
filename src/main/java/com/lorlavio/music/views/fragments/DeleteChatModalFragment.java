/*
 * Shows a bottom sheet that asks the user to confirm deleting one chat, sends the delete request
 * to the API and reports the result to a listener. newInstance stores the chat id and list
 * position as arguments, and the submit button reads them back in deleteChat. When the response
 * has a body, loadDetails passes the position to the listener's onDelete and dismisses the sheet.
 * onDismiss calls onClose on every dismissal, including cancel. The listener is found in onAttach,
 * from the parent fragment first and then from the host activity.
 */
package com.lorlavio.music.views.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorlavio.music.R;
import com.lorlavio.music.models.Chat;
import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.network.ApiClient;
import com.lorlavio.music.network.ApiService;
import com.lorlavio.music.network.GeneralCallBack;
import com.lorlavio.music.views.activities.EnhancedActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public class DeleteChatModalFragment extends BottomSheetDialogFragment {

    /**
     * Resolved in onAttach. The host is expected to implement ModalListener because loadDetails
     * and onDismiss call this field without a check.
     */
    ModalListener mListener = null;

    /**
     * Only the chat id and the adapter position are kept, and they are kept in the arguments
     * Bundle so they come back if the fragment is recreated.
     */
    public static DeleteChatModalFragment newInstance(Chat chat,int position) {
        DeleteChatModalFragment f = new DeleteChatModalFragment();

        Bundle args = new Bundle();
        args.putString("chatId",chat.id);
        args.putInt("position",position);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws the sheet without the default frame, using the app's SheetDialog theme.
        setStyle(STYLE_NO_FRAME,R.style.SheetDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_chat_modal, container,false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Button btnSubmit = v.findViewById(R.id.btnSubmit);
        Button btnCancel = v.findViewById(R.id.btnCancel);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The root view is passed along so deleteChat can toggle the progress bar and
                // submit button inside this sheet.
                deleteChat(v);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The spinner is shown and submit is disabled before the request goes out, so a second tap
     * can't send a duplicate while the first is pending.
     */
    private void deleteChat(View v){
        v.findViewById(R.id.prg).setVisibility(View.VISIBLE);
        v.findViewById(R.id.btnSubmit).setEnabled(false);

        String id = getArguments().getString("chatId");
        // The API takes a JSON array string, so a single id such as "abc" is sent as ["abc"].
        JSONArray chats = new JSONArray();
        chats.put(id);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<EnhancedResponse> call = apiService.deleteChat(chats.toString());

        call.enqueue(new GeneralCallBack<EnhancedResponse>() {
            @Override
            public void onError(EnhancedResponse errorObj) {
                // The error is shown only when the host is an EnhancedActivity; otherwise it is
                // dropped.
                if (getActivity() instanceof EnhancedActivity) {
                    ((EnhancedActivity) getActivity()).showErrorMessage(errorObj);
                }
            }

            @Override
            public void onSuccess(Response<EnhancedResponse> response) {
                // The listener learns of the deletion only when the response carries a body.
                if (response != null && response.body() != null) {
                    loadDetails();
                }
            }

            @Override
            public void onResponse(Call<EnhancedResponse> call, Response<EnhancedResponse> response) {
                // The base callback handles the response first, then the spinner and button are
                // reset whatever the outcome so the user can try again.
                super.onResponse(call, response);
                v.findViewById(R.id.prg).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.btnSubmit).setEnabled(true);
            }

            @Override
            public void onFailure(Call<EnhancedResponse> call, Throwable t) {
                // A failed connection never reaches onResponse, so the spinner and the button are
                // reset here.
                super.onFailure(call, t);
                v.findViewById(R.id.prg).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.btnSubmit).setEnabled(true);
            }
        });
    }

    private void loadDetails(){
        // newInstance always sets this value, so the default of 0 applies only if the arguments
        // were built some other way.
        int position = getArguments().getInt("position", 0);

        mListener.onDelete(position);
        // Dismissing triggers onDismiss, so after a successful delete the listener receives
        // onDelete and then onClose.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for the cancel button, for a swipe-away and after a delete. HomeFragment uses it to
        // remove the blur it added before opening the sheet.
        mListener.onClose();
        super.onDismiss(dialog);
    }

    /**
     * The position is the adapter index the opener passed to newInstance.
     */
    interface ModalListener {
        void onDelete(int position);
        void onClose();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The parent fragment is checked first, so a sheet shown through getChildFragmentManager
        // reports to the fragment that opened it rather than to the activity.
        if(getParentFragment() instanceof ModalListener){
            mListener = (ModalListener) getParentFragment();
        } else if(getActivity() instanceof ModalListener){
            mListener = (ModalListener) getActivity();
        }
    }
}
