package com.prineza.ar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prineza.ar.util.PreferenceUtils;

/**
 * Receives "com.prineza.ar.prompt" when Unity has shown a hint (extra PROMPT_NAME: showPrompt,
 * showEX or showScan) and marks that hint as shown, so it is not shown again.
 */
public class PromptReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String promptName = intent.getStringExtra("PROMPT_NAME");
        if ("showPrompt".equals(promptName) || "showEX".equals(promptName)
                || "showScan".equals(promptName)) {
            PreferenceUtils.setPromptShown(context, promptName);
        }
    }
}
