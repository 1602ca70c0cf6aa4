// Stand-in for Sceneform (com.google.ar.sceneform.ux.ArFragment), as a support-library Fragment:
// shows an ArSceneView; on its first resume it makes the Session and configures it with
// getSessionConfiguration; frames run while it is resumed.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;

public class ArFragment extends Fragment {
    private ArSceneView arSceneView;
    private PlaneDiscoveryController planeDiscoveryController;
    private Session session;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        arSceneView = new ArSceneView(inflater.getContext());
        planeDiscoveryController = new PlaneDiscoveryController();
        return arSceneView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session == null) {
            // Made without asking for camera permission or checking that ARCore is installed, both
            // of which Sceneform's ArFragment does before making its session.
            session = new Session(requireContext());
            session.configure(getSessionConfiguration(session));
            arSceneView.setupSession(session);
        }
        arSceneView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        arSceneView.pause();
    }

    protected Config getSessionConfiguration(Session session) {
        return new Config(session);
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public PlaneDiscoveryController getPlaneDiscoveryController() {
        return planeDiscoveryController;
    }
}
