// Stand-in for Android-PickerView 3.x: com.bigkoo.pickerview.listener.CustomListener.
// Not the library's code; written from the app's callers only: called once with the view inflated
// from the builder's setLayoutRes(..) so the app can wire its own confirm/cancel buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
