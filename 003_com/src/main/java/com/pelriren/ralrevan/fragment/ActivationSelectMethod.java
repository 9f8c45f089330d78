package com.pelriren.ralrevan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelriren.ralrevan.activity.ActivatorGuildActivity;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;

/**
 * First page of the activation guide on API 30 and above: USB debugging (wired) or wireless
 * debugging. The choice is kept in pref "ActivateMethod" (HomeActivity reads it to look for the
 * wireless-debugging port), then step one, at index 1, is shown.
 */
public class ActivationSelectMethod extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_select_method, container, false);
        view.findViewById(R.id.rl_wire_activation_method).setOnClickListener(
                v -> selectMethod(ActivatorGuildActivity.ACTIVATION_METHOD_WIRE));
        view.findViewById(R.id.rl_wireless_activation_method).setOnClickListener(
                v -> selectMethod(ActivatorGuildActivity.ACTIVATION_METHOD_WIRELESS));
        return view;
    }

    private void selectMethod(int method) {
        AppState.activateMethod = method;
        PrefsHelper.getInstance("ini", RalreVan.instance).putInt2("ActivateMethod", method);
        ActivatorGuildActivity activity = (ActivatorGuildActivity) requireActivity();
        activity.setActivationMethod(method);
        activity.selectFragment(1);
    }
}
