/*
 * Makes the text fields for XML scenes pass the back key to the enclosing SceneContextView.
 * Releasing back inside a field clears the field's focus and hands the event to that scene view,
 * which then consumes it. The scene view is found through the builder's parent view, not through
 * the field's own parents.
 */
package co.midalor.sdk.ui.xmlscene.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import co.midalor.sdk.ui.SceneContextView;
import co.midalor.xmlscene.view.impl.PTextFieldBuilder;

public class XMLTextFieldBuilder extends PTextFieldBuilder
{
    @Override
    protected EditText createNewView(Context context)
    {
        EditText view = new EditText(context){
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // If no scene view is found, the back key gets the normal EditText handling.
                    SceneContextView sceneContextView = findSceneContextView();

                    if(sceneContextView != null) {
                        // Returning true after forwarding means EditText never sees this back
                        // release.
                        clearFocus();
                        sceneContextView.onKeyUp(keyCode, event);
                        return true;
                    }
                    else {
                        return super.onKeyUp(keyCode, event);
                    }
                }

                return super.onKeyUp(keyCode, event);
            }
        };
        view.clearFocus();

        return view;
    }


    private SceneContextView findSceneContextView() {
        View parentView = getParentView();

        // The parent view is checked on its own because the loop below starts from its parent.
        if(parentView instanceof SceneContextView) {
            return (SceneContextView) parentView;
        }

        ViewParent viewParent = parentView.getParent();

        // The loop climbs to the root of the view tree, where getParent returns null.
        while(viewParent != null) {
            if(viewParent instanceof SceneContextView) {
                return (SceneContextView) viewParent;
            }

            viewParent = viewParent.getParent();
        }

        return null;
    }
}
