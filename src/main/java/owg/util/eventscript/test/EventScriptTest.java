/*
 * Runs a scripted scene in a Swing window: the script given to EventScriptManager greets the
 * player, waits, asks a yes/no question and walks a blue circle either to the red party box or off
 * the left edge. Each script action is a VoidTask or EventTask whose run sets up a dialog or a
 * timer listener and later calls complete(). The shared Swing Timer t drives man.step() and also
 * carries the listeners for sleep and playerGoTo. Player and party coordinates are fields read by
 * paintComponent.
 */
package owg.util.eventscript.test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import owg.util.eventscript.EventScriptManager;
import owg.util.eventscript.EventTask;
import owg.util.eventscript.VoidTask;

public class EventScriptTest {

	JFrame f;
	
	JPanel p;
	
	Timer t;
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				new EventScriptTest();
			}
		});
	}
	
	int playerX = 128, playerY = 100, partyX = 512, partyY = 100;
	
	/**
	 * The script reads the shared player and party fields; both trailing callbacks end the process
	 * with exit code 0.
	 */
	EventScriptManager man = new EventScriptManager(()->{
		say("Hello");
		sleep(30);
		
		if (question("Do you want to go to a party")) {
			// No await here, so the walk keeps running on timer ticks while the message is on
			// screen.
			VoidTask goToParty = playerGoTo(partyX, partyY);
			say("You are going to the party!!");
			goToParty.await();
			say("You are now at the party!!!!");
		} else {
			playerGoTo(-16, playerY).await();
			say("You suck");
		}
	}, ()->System.exit(0), ()->System.exit(0));
	
	public EventScriptTest() {
		f = new JFrame();
		
		p = new JPanel() {
			private static final long serialVersionUID = 4509514513603302666L;

			@Override protected void paintComponent(Graphics g) {
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(0, 0, getWidth(), getHeight());
				
				g.setColor(Color.RED);
				g.fillRect(partyX - 32, partyY - 16, 64, 32);
				g.setColor(Color.BLACK);
				g.drawString("PARTY", partyX - 24, partyY + 12);
				
				g.setColor(Color.BLUE);
				g.fillOval(playerX - 16, playerY - 16, 32, 32);
			}
		};
		p.setPreferredSize(new Dimension(640, 480));
		
		f.add(p);
		f.pack();
		// Closing goes through man.terminate() instead of disposing the frame directly.
		f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		f.addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent e) {
				man.terminate();
			}
		});
		f.setLocationRelativeTo(null);
		
		// With a 33 ms delay the timer fires about 30 times a second, so sleep(30) lasts roughly
		// one second.
		t = new Timer(33, new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				// Steps only while the manager reports it is running.
				if (man.isRunning())
					man.step();
			}});
		t.setRepeats(true);
		
		// The manager is started before the timer begins ticking.
		man.start();

		f.setVisible(true);
		t.start();
	}

	public void say(String message) {
		new VoidTask(man) {
			@Override public void run() {
				// The dialog is modeless, so the event thread keeps running; completion is
				// signalled only through windowClosed.
				JDialog d = new JDialog(f, "Message", false);
				JOptionPane jp = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);
				d.addWindowListener(new WindowAdapter() {
					@Override public void windowClosing(WindowEvent e) {
						d.dispose();
					}
					@Override public void windowClosed(WindowEvent e) {
						complete();
					}
				});
				jp.addPropertyChangeListener(new PropertyChangeListener() {
					@Override public void propertyChange(PropertyChangeEvent event) {
						// The isVisible check ignores value changes made before the dialog is
						// shown; choosing a real value disposes the dialog, which fires
						// windowClosed.
						if (d.isVisible() && event.getSource() == jp && (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
							if (event.getNewValue() == null || event.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) {
								return;
							} else {
								d.dispose();
							}
						}
					}});
				d.add(jp);
				d.pack();
				d.setLocationRelativeTo(f);
				d.setResizable(false);
				d.setVisible(true);
			}
		}.await();
	}
	public void sleep(long time) {
		new VoidTask(man) {
			@Override public void run() {
				// Counts timer ticks, not milliseconds; the listener removes itself once the count
				// reaches time.
				t.addActionListener(new ActionListener(){
					long currentTime = 0;
					@Override public void actionPerformed(ActionEvent e) {
						currentTime++;
						if (currentTime >= time) {
							t.removeActionListener(this);
							complete();
						}
					}
				});
			}
		}.await();
	}
	public VoidTask playerGoTo(int x, int y) {
		return new VoidTask(man) {
			@Override public void run() {
				t.addActionListener(new ActionListener() {
					@Override public void actionPerformed(ActionEvent e) {
						// Each axis moves 8 pixels per tick and is clamped at the target; from
						// playerX 128 to 512 this takes 384 / 8 = 48 ticks.
						if (playerX < x) {
							playerX += 8;
							if (playerX >= x)
								playerX = x;
						} else if (playerX > x) {
							playerX -= 8;
							if (playerX <= x)
								playerX = x;
						}
						
						if (playerY < y) {
							playerY += 8;
							if (playerY >= y)
								playerY = y;
						} else if (playerY > y) {
							playerY -= 8;
							if (playerY <= y)
								playerY = y;
						}
						
						// Finishes only when both axes have arrived; the listener then removes
						// itself.
						if (playerX == x && playerY == y) {
							t.removeActionListener(this);
							complete();
						}
						
						p.repaint();
					}});
			}
		};
	}
	public boolean question(String message) {
		return new EventTask<Boolean>(man) {
			@Override public void run() {
				JDialog d = new JDialog(f, "Question", false);
				JOptionPane jp = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
				d.addWindowListener(new WindowAdapter() {
					@Override public void windowClosing(WindowEvent e) {
						d.dispose();
					}
					@Override public void windowClosed(WindowEvent e) {
						// Value 0 is JOptionPane.YES_OPTION, so the task completes with true only
						// for Yes.
						complete(jp.getValue().equals(0));
					}
				});
				jp.addPropertyChangeListener(new PropertyChangeListener() {
					@Override public void propertyChange(PropertyChangeEvent event) {
						if (d.isVisible() && event.getSource() == jp && (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
							if (event.getNewValue() == null || event.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) {
								return;
							} else {
								d.dispose();
							}
						}
					}});
				d.add(jp);
				d.pack();
				d.setLocationRelativeTo(f);
				d.setResizable(false);
				d.setVisible(true);
			}
		}.await();
	}
	
}
