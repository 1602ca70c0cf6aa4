// Stand-in for Sceneform (com.google.ar.sceneform.ux): shows or hides the view that asks the user
// to move the phone to find planes.
package com.google.ar.sceneform.ux;

import android.view.View;

public class PlaneDiscoveryController {
    private View instructionView;

    PlaneDiscoveryController() {
    }

    public void hide() {
        if (instructionView != null) {
            instructionView.setVisibility(View.GONE);
        }
    }

    public void setInstructionView(View view) {
        hide();
        instructionView = view;
    }
}
