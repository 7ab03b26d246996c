/*
 * Public entry point for making a PrivezaScale, whose constructor is package-private. Every
 * argument goes to the constructor unchanged, and each call makes a new object.
 */
package co.priveza.communications.scale;

import android.content.Context;
import android.os.Handler;

import co.priveza.communications.protocol.old.pearldataparser.PearlDataHelper;
import co.priveza.communications.scaleService.ScaleCommunicationService;

public class PrivezaScaleFactory {

    public static PrivezaScale createPrivezaScale(int type, Context context, ScaleCommunicationService service,
                                                  Handler handler, PearlDataHelper helper, boolean isCinco) {
        return new PrivezaScale(type, context, service, handler, helper, isCinco);
    }
}
