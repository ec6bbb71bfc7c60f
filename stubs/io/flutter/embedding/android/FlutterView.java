// Stand-in for the Flutter embedding's FlutterView: the view that would show the Dart UI; here an empty frame.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }
}
