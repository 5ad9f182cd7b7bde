/*
 * Contract for anything the shop can place and draw: size, default scale, tags, worth for a job,
 * rendering, previews and the editable properties it adds. getTooltip joins the name and the
 * non-hidden tag names into one string.
 */
package mini.ads;

import java.util.List;

import owg.util.opengl.ColorF;

public interface Drawing{

	public String getName();

	public double getWidth();

	public double getHeight();

	public float getDefaultScale();

	public int addProperties(List<Property> properties, PlacedDrawing drawing, int app);

	public void render(double x, double y, float xscale, float yscale, float angle, ColorF blend);

	public void preview(double x, double y, float scale);

	public Tag[] getTags();

	public boolean hasTag(Tag tag);

	public Drawing copy();

	public default void receiveChange(Change c){}

	public int getWorth(Job job);

	public default String getTooltip(String delimit){
		String f = getName() + delimit + "Tags: ";
		for(Tag t : getTags()){
			if(!t.hidden){
				if(t == Tag.JOB_SPECIFIC){
					// The job-specific tag shows the current job's company.
					f += Ads.me.shop.job.company;
				}else{
					f += t.name;
				}
				f += ", ";
			}
		}
		// Removes the last ", ". With no visible tag it cuts "Tags: " down to "Tags".
		f = f.substring(0, f.length() - 2);
		return f;
	}

}
