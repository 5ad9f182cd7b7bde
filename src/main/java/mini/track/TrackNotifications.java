/*
 * Draws the global notification list, centered at the top of the 864-wide screen, on each render.
 * The list size is stored in Track.numberOfOnscreenNotifications before the empty check, so the
 * count reads 0 when nothing is shown.
 */
package mini.track;

import bogus.core.BogusCore;
import bogus.minigame.BasicNotificationRenderer;

import java.util.List;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;

import world.Notification;

public final class TrackNotifications extends EntityBase {
    public TrackNotifications(InstanceList instanceList, int depth) {
        super(instanceList, depth);
    }

    @Override
    public void render() {
        List<Notification> notifications = Notification.getNotifications();
        Track.track().numberOfOnscreenNotifications = notifications.size();
        if (notifications.isEmpty()) return;

        MatrixStack mvm = BogusCore.egl.modelviewMatrix();

        mvm.push(); {
            // x = 432 - width/2 centers the panel horizontally. y starts 6 units past the cutscene
            // bar height, so notifications stay clear of the bar.
            mvm.translatef(432f - basicNotificationRendererConfig.width / 2f, 6f + Track.track().cutsceneRunner.cutsceneBarScreenHeight, 0f);
            BasicNotificationRenderer.render(basicNotificationRendererConfig, mvm, notifications);
        }
        mvm.pop();
    }

    private static final BasicNotificationRenderer.Config basicNotificationRendererConfig = makeBasicNotificationRendererConfig();
    private static BasicNotificationRenderer.Config makeBasicNotificationRendererConfig() {
        final BasicNotificationRenderer.Config config = new BasicNotificationRenderer.Config();
        config.yOrigin = 0f;
        config.yDirection = 1f;
        return config;
    }

    @Override
    public void beginStep() {

    }

    @Override
    public void step() {

    }

    @Override
    public void endStep() {

    }
}
