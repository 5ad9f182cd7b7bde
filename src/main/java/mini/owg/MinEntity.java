/*
 * Base for placeable entities that hold a position and a queue of countdown alarms. The
 * constructor adds the entity to an instance list, and each step advances every queued alarm once
 * and drops the ones that are done. A plain alarm runs its action once when its count reaches
 * zero. A repeat alarm reloads its count from an AlarmTime after each run and stays queued until
 * destroyed.
 */
package mini.owg;

import java.util.LinkedList;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

public abstract class MinEntity extends EntityBase implements Placeable2D {

	private String name;

	public V2D pos;

	protected LinkedList<Alarm> alarms = new LinkedList<>();

	public MinEntity(V2D pos) {
		// Joins the running minigame's list, so OwgMinigame.init must have run first, since
		// instance() is null before then.
		super(OwgMinigame.instance().list, 0);
		this.pos = pos;
	}

	public MinEntity(InstanceList list, V2D pos) {
		super(list, 0);
		this.pos = pos;
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
		// The size is taken first, so alarms added by an action during this loop go to the tail
		// and first count down on the next step.
		int size = alarms.size();
		for (int i = 0; i < size; ++i) {
			// Each alarm leaves the head and, if still live, goes back on the tail, so queue order
			// survives a full pass.
			Alarm a = alarms.remove();
			if (!a.step()) alarms.add(a);
			else a.destroy();
		}
	}

	@Override
	public void endStep() {
	}

	@Override
	public void render() {
	}

	public interface AlarmTime {
		public int time();
	}

	public class Alarm {
		private final int initialTime;
		protected int time;
		protected final Runnable runnable;

		public Alarm(int time, Runnable runnable) {
			this.initialTime = time;
			this.time = time;
			this.runnable = runnable;
		}

		protected void reset() {
			time = initialTime;
		}

		protected boolean destroyed;

		/**
		 * A frozen alarm reports not done and keeps its count. A destroyed one reports done so
		 * step drops it. A count of 3 runs the action on the third step, and a count of 0 or less
		 * runs it on the first.
		 */
		protected boolean step() {
			if(frozen) return false;
			if (destroyed) return true;
			--time;
			if (this.time <= 0) {
				runnable.run();
				return true;
			}
			return false;
		}

		public final void destroy() {
			destroyed = true;
		}
		
		private boolean frozen = false;
		public final void freeze() {
			frozen = true;
		}
		
		public final void unfreeze() {
			frozen = false;
		}
		
		public final boolean isDestroyed() {
			return destroyed;
		}
	}

	private class RepeatAlarm extends Alarm {
		private final AlarmTime timer;

		public RepeatAlarm(AlarmTime timer, Runnable runnable) {
			super(timer.time(), runnable);
			this.timer = timer;
		}

		@Override
		protected boolean step() {
			// The destroyed check comes first because the base step also returns true when
			// destroyed, and here that would only reload the count.
			if (destroyed) return true;
			// After the action runs, the next interval is read fresh from the timer. Returning
			// false keeps the alarm queued.
			if (super.step()) time = timer.time();
			return false;
		}
	}

	public final Alarm alarm(int time, Runnable runnable) {
		Alarm a = new Alarm(time, runnable);
		alarms.add(a);
		return a;
	}

	public final Alarm repeatAlarm(AlarmTime timer, Runnable runnable) {
		Alarm a = new RepeatAlarm(timer, runnable);
		alarms.add(a);
		return a;
	}
	
	public final void resetAlarms() {
		// Restores each alarm's first count. For a repeat alarm that is the first value its timer
		// gave. Frozen and destroyed flags are left as they are.
		for(Alarm a : alarms) {
			a.reset();
		}
	}

	@Override
	public void setLocation(double tx, double ty, boolean tentative) {
		pos.set(tx, ty);
	}

	@Override
	public double getX() {
		return pos.x();
	}

	@Override
	public double getY() {
		return pos.y();
	}

	@Override
	public String getDefaultName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		name = newName;
	}
}
