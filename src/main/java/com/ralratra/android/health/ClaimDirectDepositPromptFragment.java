/*
 * Prompt fragment that passes the user's acceptance to a listener fixed at creation.
 * BankAccountListActivity shows it when the account list comes back empty.
 */
package com.ralratra.android.health;

import com.ralratra.android.fragment.abs.BasePactFragment;

public class ClaimDirectDepositPromptFragment extends BasePactFragment {

    public static final String TAG = ClaimDirectDepositPromptFragment.class.getCanonicalName();

    private PromptAcceptedListener listener;

    public interface PromptAcceptedListener {
        void promptAccepted(ClaimDirectDepositPromptFragment frag);
    }

    public static ClaimDirectDepositPromptFragment newInstance(PromptAcceptedListener listener) {
        ClaimDirectDepositPromptFragment frag = new ClaimDirectDepositPromptFragment_();
        frag.listener = listener;

        return frag;
    }

    /**
     * With a null listener the click does nothing. The listener receives this fragment so it can
     * pop it from the back stack.
     */
    protected void buttonClicked() {
        if (listener != null) {
            listener.promptAccepted(this);
        }
    }
}
