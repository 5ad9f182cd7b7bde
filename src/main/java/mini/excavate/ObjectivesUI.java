/*
 * Builds a window with the objective tree on the left and the selected objective's description and
 * completion state on the right. The tree is a nested set of focusable labels, and
 * createObjectivesPanel recurses into sub-objectives. Focusing a label calls setSelected, which
 * stores the choice in the scenario and refreshes the right-hand labels. The constructor registers
 * the frame as the escape dialog and tells the player a dialog is open, and the close listener
 * reverses both.
 */
package mini.excavate;

import java.util.Arrays;
import java.util.List;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.EGL;
import owg.util.opengl.TextureLib;
import owg.waark.WFrame;
import owg.waark.WFrameManager;
import owg.waark.dataevent.WActionListener;
import owg.waark.geom.WBorders;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.layouts.WHorizontalLayout;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WLabel;
import owg.waark.widgets.WPanel;
import owg.waark.widgets.WScrollPane;

public class ObjectivesUI{

   static final int DESCRIPTION_WIDTH = 100;
   Excavate ex;

   WLabel descriptionLabel, completionLabel;
   WLabel selectedLabel;

   public ObjectivesUI(Excavate ex, Objective... objectives){
      this.ex = ex;
      final WaarkAdapter vrains = ex.vrains;
      WFrameManager w = vrains.man;
      final Player player = ex.player;

      WFrame frame = new WFrame(w, "Objectives", vrains.defaultFont, 13, 3);
      frame.windowClosedListeners.add((WActionListener) e -> {
         player.dialogClosed();
         // escDialog is cleared only while it still refers to this frame, so a dialog opened later
         // is left in place.
         if(ex.escDialog == e.source)
            ex.escDialog = null;
      });

      WPanel rootPanel = new WPanel(w);
      rootPanel.backgroundColor.set(vrains.man.getSkin().disabledWindow);
      WHorizontalLayout rootPanelLayout = new WHorizontalLayout(rootPanel);
      rootPanelLayout.axisPadding = 3;
      rootPanelLayout.border = 2;
      rootPanelLayout.cStretch[0] = 1;
      rootPanelLayout.cStretch[1] = 1;

      // Building the tree also sets selectedLabel, as a side effect, to the label of the
      // scenario's stored selection.
      WPanel objectivesPanel = createObjectivesPanel(w, vrains, Arrays.asList(objectives));
      WScrollPane scp = new WScrollPane(w, objectivesPanel, true, 0, 13);
      scp.setPreferredSize(new WCoordinate(120,136));

      rootPanel.add(scp);

      WPanel rightPanel = new WPanel(w);
      rightPanel.backgroundColor.set(vrains.man.getSkin().enabledWindow);
      WVerticalLayout rightPanelLayout = new WVerticalLayout(rightPanel);
      rightPanelLayout.border = 2;
      rightPanelLayout.axisPadding = 2;
      rightPanelLayout.cStretch[0] = 1;
      rightPanelLayout.cStretch[1] = 1;

      descriptionLabel = new WLabel(w, null, 1,1, 0, vrains.defaultFont, "");
      descriptionLabel.alignment.set(Compass.NORTHWEST);
      descriptionLabel.setPreferredSize(new WCoordinate(DESCRIPTION_WIDTH, 1));
      rootPanelLayout.cStretch[0] = 0;

      rightPanel.add(descriptionLabel);

      rightPanelLayout.cStretch[1] = 0;
      completionLabel = new WLabel(w, null, 1,1, 2, vrains.defaultFont, "");
      rightPanel.add(completionLabel);

      rootPanel.add(rightPanel);
      frame.add(rootPanel);

      // The frame is sized from the layout's preferred size only after all panels have been added.
      frame.setContentSize(frame.getContentPanel().getLayout().getPreferredSize());
      frame.center();
      // The right-hand labels already exist at this point, so setSelected can fill them for the
      // stored selection before the frame is shown.
      setSelected(selectedLabel, ex.scenario.selectedObjective);
      frame.show();

      // Focusing the label runs its focusGained, which highlights it and calls setSelected again.
      selectedLabel.focus();
      ex.escDialog = frame;
      ex.escAlternative = 79;
      ex.escDialogAge = 0;
      player.dialogOpened();
   }

   private WPanel createObjectivesPanel(WFrameManager w, final WaarkAdapter vrains, List<Objective> objectives){
      WPanel panel = new WPanel(w);
      panel.backgroundColor.set(vrains.man.getSkin().enabledWindow);
      WVerticalLayout layout = new WVerticalLayout(panel);
      layout.border = 0;
      layout.axisPadding = 1;
      layout.alignment = Compass.NORTHWEST;
      layout.cStretch[0] = 0;
      layout.cStretch[1] = 0;
      for(Objective o : objectives){
         final Objective obj = o;
         // An icon slot is reserved only when the objective has an item or an icon name. The
         // sprNoItem texture just makes the label's icon non-null for renderIcon's check, and
         // renderIcon then draws the real image.
         boolean icon = obj.representativeItem != null || obj.icon != null;
         WLabel label = new WLabel(w, icon ? TextureLib.tex("sprNoItem") : null, 1,1, icon ? 2 : 0, vrains.defaultFont, o.title.get()){
            @Override
            public boolean canFocus(){
               return true;
            }

            @Override
            public void focusGained(){
               backgroundColor.set(vrains.man.getSkin().activeCaption);
               textColor.set(vrains.man.getSkin().activeCaptionText);

               // Each label captures its own objective, so focus alone is enough to choose what
               // the right panel shows.
               ObjectivesUI.this.setSelected(this, obj);
            }

            @Override
            public void focusLost(){
               // Focus loss clears the highlight but leaves the scenario's selection as it was.
               backgroundColor.set(null);
               textColor.set(vrains.man.getSkin().controlText);
            }

            @Override
            protected void renderIcon(EGL<?> egl, WRectangle bds, int iconX, int iconY, int iconWidth, int iconHeight){
               if(this.icon != null){
                  Item it = obj.representativeItem;

                  egl.setColor(iconColor.get());
                  // The representative item takes precedence over the icon name when both are set.
                  if(it != null)
                     egl.enableTexture2D(TextureLib.tex(it.texture), 0);
                  else
                     egl.enableTexture2D(TextureLib.tex(obj.icon), 0);

                  MatrixStack tm = egl.textureMatrix();
                  // Item icons use only the region tx0..tx1, ty0..ty1 of their texture. The
                  // texture matrix maps the unit square onto it; for example, tx0 = 0.25 and tx1 =
                  // 0.5 give a scale of 0.25.
                  if(it != null){
                     tm.push();
                     tm.translatef(it.tx0, it.ty0, 0);
                     tm.scalef(it.tx1 - it.tx0, it.ty1 - it.ty0, 1);
                  }
                  MatrixStack mvm = egl.modelviewMatrix();
                  mvm.push();
                  mvm.translatef(iconX, iconY, 0);
                  mvm.scalef(iconWidth, iconHeight, 1);
                  egl.nwSquare.render();
                  // The texture matrix is popped before the overlay so the completion mark uses
                  // its full texture. The modelview is still pushed, so the mark lands on the same
                  // square.
                  if(it != null)
                     tm.pop();
                  if(obj.isComplete.get()){
                     egl.enableTexture2D(TextureLib.tex("sprCompleted"), 0);
                     egl.nwSquare.render();
                  }
                  mvm.pop();

                  egl.disableTexture();
               }
            }
         };
         panel.add(label);
         // Records which label matches the stored selection so the constructor can select and
         // focus it.
         if(obj == ex.scenario.selectedObjective)
            selectedLabel = label;
         WPanel subPanel = createObjectivesPanel(w, vrains, obj.getSubObjectives());
         // Each sub-objective list gets its own recursively built panel with an 8-unit content
         // border, which sets it apart from its parent row.
         subPanel.setContentBorders(new WBorders(0,0,8,0));

         panel.add(subPanel);
      }
      return panel;
   }

   protected void setSelected(WLabel label, Objective obj){
      selectedLabel = label;
      ex.scenario.selectedObjective = obj;

      String text = obj.description.get();
      // The description is wrapped to DESCRIPTION_WIDTH, the same preferred width given to the
      // description label.
      String cText = ex.vrains.defaultFont.getConstrainedText(text, DESCRIPTION_WIDTH, null);
      descriptionLabel.setTitle(cText, false);
      // The completion state is read once here, so the labels reflect the flag only as of the
      // moment of selection.
      if(obj.isComplete.get()){
         completionLabel.setIcon(TextureLib.tex("sprCompleted"), false);
         completionLabel.setTitle("Completed", true);
      }else{
         completionLabel.setIcon(TextureLib.tex("sprNoItem"), false);
         completionLabel.setTitle("Incomplete", true);
      }
   }
}
