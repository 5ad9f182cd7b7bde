/*
 * Shows one debitor's loans as rows, each with an item spot, a terms spot and, for loans that can
 * be taken back, a repo button. Hovering a repo button raises the targets of a looping vacuum
 * sound. Each step lowers them again once no button is hovered and no confirmation is open.
 * Clicking a repo button opens a confirmation through repoMessage. Accepting it runs repo, which
 * removes the loan, credits the item's value, records a dream and shows a result dialog that
 * closes this one. Cancelling only turns the vacuum off.
 */
package mini.loan.nonplaceable.dialog;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.Tamagotchi;

import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;

import mini.loan.Debitor;
import mini.loan.Itemized;
import mini.loan.Loan;
import mini.loan.LoanGame;
import mini.loan.SpriteMessageable;
import mini.loan.nonplaceable.GameStopperDialog;
import mini.loan.nonplaceable.Mouse;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Status extends GameStopperDialog
    {
    private final Debitor debitor;
    /**
     * One looping clip shared by every repo button; vacuumOn and vacuumOff set its targets, step
     * applies them, and destroyImpl stops it.
     */
    private final Clip vacuum = Audio.getClip("vacuumLoop");

    /**
     * Step scans these buttons to decide whether the vacuum stays on.
     */
    ArrayList<RepoButton> repos = new ArrayList<RepoButton>();

    /**
     * Row layout shared by the repo buttons and the tooltip spots: the first loan sits at y 225
     * and each later one 100 further down.
     */
    private static final int Y_START = 225;
    private static final int Y_MULT = 100;

    public Status(Debitor debitor)
        {
        super(new V2D(378.0, 0));

        this.debitor = debitor;

        ArrayList<EntityBase> toDestroy = new ArrayList<EntityBase>();

        toDestroy.add(this);

        // o counts every loan, not only those with a button, so each button lines up with its own
        // row: the third loan (o = 2) gets y 225 + 100 * 2 = 425 even if the first two have no
        // button.
        int o = 0;
        for (final Loan i : debitor.loans)
            {
            // A dead debitor gives every loan a button; otherwise only loans that are behind get
            // one.
            if (debitor.isDead() || i.isBehind())
                {
                RepoButton r = new RepoButton(new V2D(800, Y_START + Y_MULT * o), () -> repoMessage(i), this, i.getItem());
                repos.add(r);
                }
            o++;
            }

        new CloseButton(pos.clone().add(438, 48), 0.95f, CloseType.LAYER, () -> {}, null, this, null);

        Sound.playPitched("offer open");

        // Both clip settings start at 0 while the loop is already playing; the targets stay 0
        // until a repo button is hovered.
        vacuum.setSpeed(null, 0);
        vacuum.setPosition(null, 0);
        vacuum.setLooping(true);
        vacuum.play();

        final LoanGame l = LoanGame.instance(LoanGame.class);

        Offer.generatePersonalInfo(pos, this, l, debitor);

        // at walks down the same rows as the buttons: x 438, y from 225, plus 100 per loan.
        V2D at = new V2D(438, Y_START);

        for (final Loan i : debitor.loans)
            {
            // The row position is copied into finals because at keeps moving, and the anonymous
            // render methods below must capture this row's values.
            final double x = at.x(), y = at.y();
            
            // The item spot is a 64 by 64 box centred on the row. Its depreciation line shows 1
            // minus percentByHour, so a type keeping 0.97 of its value each hour shows the 0.03 it
            // loses.
            new TooltipSpot(null, new Rectangle2D.Double(x - 32, y - 32, 64, 64), true, this, "Initial Value: " +
                    l.currency.format(i.getTerms().initialValue) + "\nDepreciation Rate: " +
                    l.percent.format(1 - i.getItem().getType().percentByHour) + "/hr\nCurrent Value: " + l.currency.format(i.getItem().getValue()))
                    {
                    @Override
                    public void renderImpl(Moused m)
                        {
                        i.getItem().getSprite().render(0, x, y, 0.45f, 0.45f, 0);

                        // Overdue takes priority over paid; a loan that is neither gets no stamp.
                        if (i.isBehind())
                            {
                            l.overdue.render(0, x, y, 0.5f, 0.5f, 0.2f);
                            }
                        else if (i.isPaid)
                            {
                            l.paid.render(0, x, y, 0.5f, 0.5f, 0.2f);
                            }
                        }
                    };

            // The description is built once, so the row text stays fixed while the dialog is open.
            final String s = getDescription(i, l.currency);

            // The terms spot is a 250 by 48 box to the right of the item: its hover text lists the
            // loan terms, while its drawn text is the description.
            new TooltipSpot(null, new Rectangle2D.Double(x + 55, y - 24, 250, 48), true, this, "Loan Terms:\nLoan Value: " + l.currency.format(i.getTerms().initialValue) + "\nInterest Rate: "
                + l.percent.format(i.getTerms().interest) + "/hr\nMinimum Payment: " + l.currency.format(i.getTerms().minimumPayment))
                {
                @Override
                public void renderImpl(Moused m)
                    {
                    MatrixStack mv = BogusCore.egl.modelviewMatrix();
                    mv.push();
                    mv.translated(x, y, 0);

                    field(l.font, mv, new V2D(55, 0), 1, s, Compass.WEST);

                    mv.pop();
                    }
                };

            at.add(0, 100);
            }
        }

    private final Sprite repo = new Sprite("repo");

    private double gainG, frequencyG;

    private final void repoMessage(final Loan loan)
        {
        // Holds the vacuum on while the question is shown; the cancel action vacuumOff clears
        // this.
        stuckOn = true;

        LoanGame l = LoanGame.instance(LoanGame.class);
        double val = loan.getItem().getValue();
        // Net result of the repossession: value 300, paid 500 and initial value 1000 give 300 +
        // 500 - 1000 = -200, shown as Loss: 200; exactly 0 also reads as Loss.
        double pl = val + loan.paidAmount - loan.getTerms().initialValue;

        String note = "\n\nDepreciated Value: " + l.currency.format(val) + "\n" + (pl > 0 ? "Profit: " : "Loss: ") + l.currency.format(Math.abs(pl));

        // The wording is chosen first by whether the debitor is dead, then by whether the loan is
        // behind.
        new MessageDialog((debitor.isDead()
                ? "Pry the " + loan.getItem().getType().name + " from the cold, dead hands of " + debitor.name + " and auction it?"
                : (!loan.isBehind()) ? "Steal the " + loan.getItem().getType().name + " from " + debitor.name + " and auction it?"
                        : "Cancel the loan to " + debitor.name + ", and auction the " + loan.getItem().getType().name + " as collateral?") + note, new SpriteMessageable(loan.getItem().getSprite()),
                ()->repo(loan), ()->vacuumOff());
        }

    private final void repo(final Loan loan)
        {
        // Runs only when the confirmation is accepted; the money is the item's value read at this
        // moment, not the value shown on the button.
        vacuumOff();

        final LoanGame l = LoanGame.instance(LoanGame.class);
        l.modifyCounter(Status.class, 1);

        debitor.removeOverdueLoan(loan);

        final Itemized i = loan.getItem();
        final SpriteMessageable s = new SpriteMessageable(i.getSprite());
        final double money = i.getValue();

        l.addMoney(s, money);
        l.repossessed += money;

        // Dismissing the result destroys this dialog and clears all game stoppers through the
        // Mouse entity.
        new MessageDialog("You auctioned the " + i.getType().name + " for " + l.currency.format(money) + ".", s, ()->
            {
            this.destroy();
            l.getIndividual(Mouse.class).removeAllGameStoppers();
            });

        // The dream line is assembled from random Calc.choose picks, with separate wording for
        // living and dead debitors.
        if (!debitor.isDead())
            l.dream(debitor, Calc.choose("He", "Bogus") + " dreams of the "
                    + Calc.choose("pathetic", "pitiful", "morose", "sorrowful") + " look that crossed " + debitor.name + "'s face when their " + loan.getItem().getType().name + " was repossessed. " + Calc.choose("Boo hoo!",
                    "Such a pity!", "Aw!"));
        else
            l.dream(debitor, Calc.choose("He", "Bogus") + " dreams of prying the " + loan.getItem().getType().name + " from the " + Calc.choose("dead ", "cold ")
                    + Calc.choose("limbs", "hands", "clutches") + " of " + debitor.name + ". " + Calc.choose("It was a bit fucked up.", "It was a little messed up.", ""));
        }

    private class RepoButton extends CloseButton
        {
        public RepoButton(final V2D pos, final Runnable runnable, final GameStopperDialog layer, final Itemized i)
            {
            // CloseType.NONE, unlike the close button's LAYER. The hover text fixes the item's
            // value at the time the dialog was built.
            super(pos, repo, 0.8f, CloseType.NONE, runnable, null, layer, "Depreciated Value: " + LoanGame.instance(LoanGame.class).currency.format(i.getValue()));
            }

        @Override
        public void moused()
            {
            vacuumOn();
            }
        }

    private boolean stuckOn = false;

    @Override
    public void step()
        {
        // While a confirmation is open the vacuum stays on whatever the mouse does.
        if (!stuckOn)
            {
            boolean off = true;

            for (final RepoButton r : repos)
                {
                if (r.isMoused())
                    {
                    off = false;
                    break;
                    }
                }

            if (off)
                vacuumOff();
            }
        else
            vacuumOn();

        // The targets are not written to the clip directly. Each step passes the current clip
        // reading and its target through Calc.approachDiv with divisor 8.
        vacuum.setSpeed(null, Calc.approachDiv(vacuum.getFrequency(), frequencyG, 8));
        vacuum.setPosition(null, Calc.approachDiv(vacuum.getGain(), gainG, 8));
        }

    private void vacuumOn()
        {
        gainG = 1;
        frequencyG = 1;
        }

    private void vacuumOff()
        {
        // Clearing stuckOn here returns step to mouse-driven control once a confirmation is
        // cancelled or accepted.
        stuckOn = false;
        gainG = 0;
        frequencyG = 0;
        }

    @Override
    public void destroyImpl()
        {
        vacuum.stop();
        }

    @Override
    public void renderImpl()
        {
        LoanGame l = LoanGame.instance(LoanGame.class);

        final MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.push();
        mv.translated(pos.x(), pos.y(), 0);

        l.document.render(0, 0, 0, 0.94921875f, 0.94921875f, 0);
        header(l.font, new V2D(180.0, 140.0), "-savings-", Compass.WEST);
        // Negative savings are drawn in red, others in the outline colour.
        field(l.font, debitor.savings < 0 ? ColorF.RED : Tamagotchi.OUTLINE, mv, new V2D(180.0, 156.0), 1.5f, l.currency.format(debitor.savings), Compass.WEST);

        mv.pop();
        resetFontColor(l.font);
        }

    private int getHours(final Loan l)
        {
        // Hours the item has been held, measured on the game's hour counter.
        return LoanGame.instance(LoanGame.class).hoursPassed - l.getItem().purchaseTime;
        }

    private String getDescription(final Loan l, final NumberFormat nf)
        {
        String paidAmount = "Paid Amount: " + nf.format(l.paidAmount);

        // Paid loans show only the loan value and the amount paid. Open loans show overdue
        // invoices (an empty first line when not behind), paid and unpaid amounts, and hours held.
        if (l.isPaid)
            return ("Loan Value: " + nf.format(l.getTerms().initialValue)) + "\n" + paidAmount;
        return (l.isBehind() ? "Overdue Invoices: " + nf.format(l.unpaidInvoices) : "") + "\n" + paidAmount + "\nUnpaid Amount: " + nf.format(l.unpaidAmount) + "\nHours Held: " + getHours(l);
        }
    }
