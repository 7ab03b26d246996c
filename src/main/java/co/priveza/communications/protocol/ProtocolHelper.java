/*
 * Builds a PrivezaScale for received data by calling the factory with fixed arguments.
 */
package co.priveza.communications.protocol;

import android.content.Context;
import android.os.Handler;

import co.priveza.communications.protocol.old.pearldataparser.PearlDataHelper;
import co.priveza.communications.scale.PrivezaScale;
import co.priveza.communications.scale.PrivezaScaleFactory;
import co.priveza.communications.scaleService.ScaleCommunicationService;

public class ProtocolHelper {

    public final static String TAG = "ProtocolHelper";

    /**
     * Because iData is never read, any byte array, even an empty one, gives the same kind of
     * scale; the helper, context, service and handler are passed through unchanged, and the
     * factory's final flag is always false.
     */
    public static PrivezaScale getPrivezaScaleFromByte(PearlDataHelper iHelper,
                                                   byte[] iData,
                                                   Context iContext,
                                                   ScaleCommunicationService iCommunicationService,
                                                   Handler iHandler) {
        // The received data is not inspected; a scale of type 2 is always created
        return PrivezaScaleFactory.createPrivezaScale(2, iContext, iCommunicationService, iHandler, iHelper, false);
    }
}
