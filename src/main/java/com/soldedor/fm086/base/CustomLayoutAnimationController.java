/*
 * A LayoutAnimationController that, when its order value is 7 and a transformer is set, asks an
 * IndexTransformer for the index each child starts its animation at. Any other case uses the
 * standard ordering.
 */
package com.soldedor.fm086.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

public class CustomLayoutAnimationController extends LayoutAnimationController {

    public CustomLayoutAnimationController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayoutAnimationController(Animation animation) {
        super(animation);
    }

    /**
     * Maps a child's position index among count children to the index that decides its animation
     * delay.
     */
    public interface IndexTransformer {
        int transformIndex(CustomLayoutAnimationController controller, int count, int index);
    }

    private IndexTransformer indexTransformer;

    @Override
    protected int getTransformedIndex(AnimationParameters animationParameters) {
        // custom order value handled by the transformer
        if(getOrder()==7 ){
            if( indexTransformer != null){
                return indexTransformer.transformIndex(this, animationParameters.count, animationParameters.index);
            }
        }
        // Also reached when the order is 7 but no transformer has been set.
        return super.getTransformedIndex(animationParameters);
    }
}
