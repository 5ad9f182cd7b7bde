/*
 * A single crash handler serves both as a thread's uncaught exception handler and as a GL
 * animator's handler, with the latter forwarding to the former. Only the first crash gets full
 * handling: its trace is logged, the main window is hidden and audio is stopped at once, and then,
 * on the Swing thread, dialogs offer to upload an error report and copy the report to the
 * clipboard before the core is asked to exit. Crashes two through 32 are only printed to standard
 * error, and any after that are ignored.
 */
package bogus.core;

import audio.Audio;

import bogus.main.BogusMkII;

import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLAutoDrawable;

import fenlanix.BogusErrorReportGenerator;
import fenlanix.ErrorReportClient;
import fenlanix.SystemInfo;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import owg.util.awt.ScalableSwing;

// AKA the crash handler
public final class BogusErrorHandler implements GLAnimatorControl.UncaughtExceptionHandler,
                                           Thread.UncaughtExceptionHandler
{
    public static final BogusErrorHandler instance = new BogusErrorHandler();

    /**
     * Counts every call, including ignored ones, and is only changed while holding lock.
     */
    private volatile int handledExceptionCount = 0;
    private final Object lock = new Object();

    private BogusErrorHandler()
    {
        // singleton
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable)
    {
        // The lock makes the increment and the check one step, so of two threads crashing together
        // exactly one sees a count of 1 and shows the dialog. For example, the third call gets
        // count 3 and is printed and skipped, while the thirty-third gets 33 and stays silent.
        synchronized (lock)
        {
            handledExceptionCount++;

            if (handledExceptionCount > 32)
            {
                return; // too many crashes, stay silent
            }
            else if (handledExceptionCount > 1)
            {
                System.err.println("Already handled crash, not handling:");
                throwable.printStackTrace(System.err);
                return;
            }
        }

        System.out.println("Entered error handler:");
        throwable.printStackTrace(System.out);
        // Hiding the window and stopping audio happen on the crashing thread right away, before
        // the dialog is queued, and each swallows its own failure.
        tryToHideGameWindow();
        tryToStopAudio();

        // Show an error dialog on the Swing thread, and exit when it's closed
        SwingUtilities.invokeLater(() ->
        {
            // Created before the dialog and disposed after exit is requested; a failure while
            // creating it is caught like a dialog failure.
            ScalableSwing swing = null;

            try
            {
                swing = new ScalableSwing();
                showCrashDialog(thread, throwable);
            }
            catch (Throwable t)
            {
                System.err.println("An unhandled error occurred while showing the crash dialog :-(");
                t.printStackTrace();
                System.err.println("Reason for crash was: ");
                throwable.printStackTrace();
            }
            finally
            {
                // In finally, so shutdown is requested whether or not the dialogs succeeded.
                BogusCore.exit();

                if (swing != null)
                    swing.dispose();
            }
        });
    }

    @Override
    public void uncaughtException(final GLAnimatorControl glAnimatorControl,
                                  final GLAutoDrawable glAutoDrawable,
                                  final Throwable throwable)
    {
        // The animator callback supplies no thread, so the current thread is reported.
        uncaughtException(Thread.currentThread(), throwable);
    }


    /**
     * Any Throwable, such as a NullPointerException from a missing frame, is printed and
     * swallowed.
     */
    public static void tryToHideGameWindow()
    {
        try
        {
            BogusMkII.frame.setVisible(false);
        }
        catch (Throwable t)
        {
            System.err.println("Failed to hide game window");
            t.printStackTrace();
        }
    }

    public static void tryToStopAudio()
    {
        try
        {
            Audio.audio.stopAll();
        }
        catch (Throwable t)
        {
            System.err.println("Failed to stop audio");
            t.printStackTrace();
        }
    }


    private static void showCrashDialog(final Thread thread,
                                        final Throwable throwable)
    {
        // The report is built first so it exists even if later dialogs or the upload fail.
        String bogusErrorReport = BogusErrorReportGenerator.createBogusErrorReport(thread, throwable);

        // Shows an extra dialog for UnsatisfiedLinkError only; other throwables pass through with
        // no dialog here.
        showMissingNativeDependency(throwable);

        if (ask("Bogus has died", "The game crashed and cannot recover.\nDo you want to send an error report?"))
        {
            try
            {
                ErrorReportClient.uploadErrorReport(bogusErrorReport);
            }
            catch (Throwable t)
            {
                // A failed upload is appended to the report, so the clipboard copy records it as
                // well.
                showError("Wow", "Sending the error report failed.");
                bogusErrorReport = bogusErrorReport + "\n\nAlso uploading the error report failed:\n"
                                   + BogusErrorReportGenerator.getStackTrace(t);
            }
        }

        showInfo("Cool", "Once you close this message, your clipboard will be set to the error report text.\n" +
                         "You can upload it to pastebin and tweet it @examplemaker if you want.");
        // Any clipboard failure is shown in a dialog and then ignored.
        try
        {
            setClipboardText(bogusErrorReport);

            if (SystemInfo.isProbablyLinux())
                showInfo("Great", "I put it on your clipboard.\nOn some Linux machines the clipboard will be cleared when this message is closed.");
        }
        catch (Throwable e)
        {
            showError("Amazing", "The clipboard text could not be set. I am giving up.");
        }
    }

    private static void showMissingNativeDependency(final Throwable throwable)
    {
        if (throwable instanceof UnsatisfiedLinkError)
        {
            showError("I died", "It looks like you are missing a native dependency.\n" + throwable.getLocalizedMessage());
        }
    }


    private static void showInfo(final String title, final String message)
    {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    private static void showError(final String title, final String message)
    {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Only an explicit Yes counts; No or closing the dialog returns false.
     */
    private static boolean ask(final String title, final String message)
    {
        int result = JOptionPane.showConfirmDialog(null,
                                                   message,
                                                   title,
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.ERROR_MESSAGE);

        if (result == JOptionPane.YES_OPTION)
            return true;

        return false;
    }

    private static void setClipboardText(final String text)
    {
        StringSelection selection = new StringSelection(text);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The selection also serves as its own ownership listener.
        clipboard.setContents(selection, selection);
    }
}
