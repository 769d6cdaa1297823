/*
 * Builds a toast from the widget's XML layout, styles it with the CSS engine if one is set, fills
 * its toast-label text and shows it as a long toast. setMessage and setCssEngine must be called
 * before showWidget, because it reads the stored message, flag and engine while it sets up the
 * view.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.valrabex.cssengine.CSSEngine;

public class WelcomeBackToastWidget extends AbsPWidgetBuilder {
  public static final String PEGASUS_XML_TAG = "welcome-back-toast-widget";
  public static final String XML_RESOURCE_NAME = "WelcomeBackToastWidget.xml";
  public static final String CSS_RESOURCE_NAME = "WelcomeBackToastWidget.css";
  private static final String TAG = "WelcomeBackToastWidget";
  private String message;
  private boolean isUserName;
  private CSSEngine mCssEngine;

  private View currentToastView;

  /**
   * Creates and shows the toast.
   */
  public void showWidget(Context context) {
    currentToastView = createNewView(context);
    if (currentToastView != null) {
      if (mCssEngine != null) {
        mCssEngine.applyToHierarchy(currentToastView);
      }
      setupTextViewInsideWidget(currentToastView);

      Toast toast = new Toast(context);
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setView(currentToastView);
      toast.show();
    }

    // This runs whether or not a view was created.
    resetPreviousBuildingResult();
  }

  protected void setupTextViewInsideWidget(View resultView) {
    View childView = XMLSceneUtils.findXMLViewById(resultView, "toast-label");
    // If no TextView has the id toast-label, the toast is shown with the layout's text unchanged.
    if (childView instanceof TextView) {
      TextView toastLabel = (TextView) childView;
      toastLabel.setInputType(toastLabel.getInputType()
          | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      toastLabel.setEllipsize(TextUtils.TruncateAt.END);
      if (isUserName) {
        // The label's layout text serves as a format string: for "Welcome back, %@!" and message
        // "sam", %@ becomes %s and the label shows "Welcome back, sam!".
        String customFormat = toastLabel.getText().toString();
        customFormat = customFormat.replace("%@", "%s");
        toastLabel.setText(String.format(customFormat, message));
      } else {
        toastLabel.setText(message);
      }
    }
  }

  public void setMessage(String message, boolean isUserName) {
    this.message = message;
    this.isUserName = isUserName;
  }

  public void setCssEngine(CSSEngine mCssEngine) {
    this.mCssEngine = mCssEngine;
  }
}
