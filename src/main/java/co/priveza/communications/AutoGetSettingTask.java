package co.priveza.communications;

import java.util.TimerTask;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import de.greenrobot.event.EventBus;

/**
 * Run on a java.util.Timer: asks the scale for its settings; the answers come back as
 * ScaleSettingUpdateEvent.
 */
public class AutoGetSettingTask extends TimerTask {

    @Override
    public void run() {
        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.GET_SETTING.ordinal()));
    }
}
