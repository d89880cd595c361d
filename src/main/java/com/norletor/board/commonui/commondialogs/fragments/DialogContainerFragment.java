package com.norletor.board.commonui.commondialogs.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norletor.board.commonui.R;
import com.norletor.board.commonui.commondialogs.callbacks.DialogCallback;
import com.norletor.board.commonui.commondialogs.parameters.AlertDialogParameters;

/**
 * Dialog that shows a common dialog from its parameters: title, message, footer, up to three
 * buttons and a content fragment chosen by the dialog type (progress, single choice, or the custom
 * fragment handed in). The content fragment reports its result here as its Callback; a button
 * click passes the result on to the DialogCallback and, at the end of the flow, dismisses.
 */
public class DialogContainerFragment extends DialogFragment implements BaseDialogFragment.Callback {

    public static final String TAG = DialogContainerFragment.class.getSimpleName();

    private AlertDialogParameters parameters;
    private DialogCallback callback;
    private BaseDialogFragment customDialogFragment;
    private BaseDialogFragment contentFragment;

    private String resultText;
    private int resultIndex = -1;
    private Bundle results;

    private TextView title;
    private TextView message;
    private TextView footer;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    public static DialogContainerFragment newInstance(AlertDialogParameters parameters) {
        DialogContainerFragment fragment = new DialogContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable(BaseDialogFragment.PARAMETERS_KEY, parameters);
        fragment.setArguments(args);
        return fragment;
    }

    public void showDialog(FragmentManager fragmentManager, DialogCallback callback,
                           BaseDialogFragment customDialogFragment) {
        this.callback = callback;
        this.customDialogFragment = customDialogFragment;
        show(fragmentManager, TAG);
    }

    /**
     * Shows other parameters in the dialog that is already up; the previous result is dropped.
     */
    public void updateDialog(AlertDialogParameters parameters, DialogCallback callback,
                             BaseDialogFragment customDialogFragment) {
        this.parameters = parameters;
        this.callback = callback;
        this.customDialogFragment = customDialogFragment;
        getArguments().putParcelable(BaseDialogFragment.PARAMETERS_KEY, parameters);
        resultText = null;
        resultIndex = -1;
        results = null;
        if (getView() != null) {
            bindParameters();
        }
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameters = getArguments().getParcelable(BaseDialogFragment.PARAMETERS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.commondialogs_dialog_container_fragment, container, false);
        title = view.findViewById(R.id.commondialogs_title);
        message = view.findViewById(R.id.commondialogs_message);
        footer = view.findViewById(R.id.commondialogs_footer);
        positiveButton = view.findViewById(R.id.commondialogs_positive_button);
        negativeButton = view.findViewById(R.id.commondialogs_negative_button);
        neutralButton = view.findViewById(R.id.commondialogs_neutral_button);
        positiveButton.setOnClickListener(v -> onButtonClicked(DialogInterface.BUTTON_POSITIVE));
        negativeButton.setOnClickListener(v -> onButtonClicked(DialogInterface.BUTTON_NEGATIVE));
        neutralButton.setOnClickListener(v -> onButtonClicked(DialogInterface.BUTTON_NEUTRAL));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindParameters();
    }

    private void bindParameters() {
        setCancelable(parameters.isCancelable());
        setText(title, parameters.getTitle());
        setText(message, parameters.getMessage());
        setText(footer, parameters.getFooterMessage());
        // A button that is enabled on input starts disabled until the content reports input.
        setButton(positiveButton, parameters.hasPositiveButton(), parameters.getPositiveButtonText(),
                !parameters.isPositiveButtonDisabled() && !parameters.isPositiveButtonEnabledOnInput());
        setButton(negativeButton, parameters.hasNegativeButton(), parameters.getNegativeButtonText(),
                !parameters.isNegativeButtonDisabled() && !parameters.isNegativeButtonEnabledOnInput());
        setButton(neutralButton, parameters.hasNeutralButton(), parameters.getNeutralButtonText(),
                !parameters.isNeutralButtonDisabled() && !parameters.isNeutralButtonEnabledOnInput());

        contentFragment = createContentFragment();
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.commondialogs_content);
        if (contentFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.commondialogs_content, contentFragment).commitNow();
        } else if (shown != null) {
            getChildFragmentManager().beginTransaction().remove(shown).commitNow();
        }
    }

    private BaseDialogFragment createContentFragment() {
        switch (parameters.getDialogType()) {
            case PROGRESS_DIALOG:
                return ProgressDialogFragment.newInstance(parameters);
            case SINGLE_CHOICE_DIALOG:
                return SingleChoiceDialogFragment.newInstance(parameters);
            case CUSTOM_DIALOG:
                return customDialogFragment;
            default:
                return null;
        }
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void setButton(Button button, boolean shown, CharSequence text, boolean enabled) {
        button.setVisibility(parameters.hasButtons() && shown ? View.VISIBLE : View.GONE);
        button.setText(text);
        button.setEnabled(enabled);
    }

    private void onButtonClicked(int buttonNumber) {
        Log.d(TAG, "Button clicked: " + buttonNumber);
        if (contentFragment != null) {
            contentFragment.beforeButtonClick(buttonNumber);
        }
        if (callback != null) {
            if (results != null) {
                callback.onButtonClicked(buttonNumber, results);
            } else {
                callback.onButtonClicked(buttonNumber, resultText, resultIndex);
            }
        }
        if (parameters.isEndOfFlow()) {
            dismissDialog();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDialogDismissed();
        }
    }

    @Override
    public void setDialogResult(int actionCode, String data) {
        resultIndex = actionCode;
        resultText = data;
    }

    @Override
    public void setDialogResults(Bundle results) {
        this.results = results;
    }

    /**
     * Enables or disables the buttons that wait for input.
     */
    @Override
    public void setButtonsEnabled(boolean enabled) {
        if (parameters.isPositiveButtonEnabledOnInput()) {
            positiveButton.setEnabled(enabled);
        }
        if (parameters.isNegativeButtonEnabledOnInput()) {
            negativeButton.setEnabled(enabled);
        }
        if (parameters.isNeutralButtonEnabledOnInput()) {
            neutralButton.setEnabled(enabled);
        }
    }
}
