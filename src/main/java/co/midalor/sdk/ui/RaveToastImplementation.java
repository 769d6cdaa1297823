package co.midalor.sdk.ui;

import android.content.Context;
import android.widget.Toast;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import com.valrabex.cssengine.CSSEngine;

import java.util.NoSuchElementException;

/**
 * Default toast display. Plain messages are Android toasts; the welcome-back toast is the
 * WelcomeBackToastWidget scene (WelcomeBackToastWidget.xml, styled by WelcomeBackToastWidget.css
 * when the skin or assets hold it), with the user's name in its label.
 */
public class RaveToastImplementation implements RaveToastDisplay {
    private static final String TAG = "RaveToastImplementation";

    @Override
    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Without the scene file, or when its root element is not the welcome-back-toast-widget, a
     * plain toast says "Welcome back, <user>" instead.
     */
    @Override
    public void showWelcomeUserToast(Context context, String userDisplayName) {
        // Loading RaveSceneContext registers the SDK's widget tags, the toast widget's among them.
        RaveSceneContext.initialize(context);
        RaveAssetsContext assetsContext = RaveAssetsContext.getInstance();
        XMLSceneViewBuilder scene = assetsContext.getXmlScene(context, WelcomeBackToastWidget.XML_RESOURCE_NAME);
        if (scene == null || !(scene.getRootViewBuilder() instanceof WelcomeBackToastWidget)) {
            showToast(context, String.format("%s, %s", assetsContext.getString(context, "Welcome back"), userDisplayName));
            return;
        }
        WelcomeBackToastWidget widget = (WelcomeBackToastWidget) scene.getRootViewBuilder();
        CSSEngine cssEngine = new CSSEngine();
        try {
            cssEngine.loadFromAssetsContext(context, WelcomeBackToastWidget.CSS_RESOURCE_NAME);
            widget.setCssEngine(cssEngine);
        } catch (NoSuchElementException e) {
            RaveLog.w(TAG, e.getMessage());
        }
        widget.setMessage(userDisplayName, true);
        widget.showWidget(context);
    }
}
