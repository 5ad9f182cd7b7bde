/*
 * Runs the tutorial screen as a series of TutorialPage entities, each showing example block grids
 * and a caption that types itself out. The constructor shows the first page at once. Each Enter or
 * Space press either finishes the caption's typing or, once the caption is complete, calls
 * nextPage. nextPage tears down the current page and its attachments, then builds the page whose
 * index equals progress. When progress runs past the last page, or Escape is pressed, skipTutorial
 * does the same teardown, destroys this entity and gives Tetris a new TetrisMenu screen. The
 * remaining methods answer the TetrisScreen queries.
 */
package mini.tetris;

import audio.Audio;

import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;

public class TetrisTutorial extends OwgEntity2D implements TetrisScreen
	{
	Tetris tetris;
	/**
	 * The page on screen; it is null only while nextPage or skipTutorial tears it down, or after
	 * the tutorial has ended.
	 */
	TutorialPage currentPage=null;
	/**
	 * Extra entities that belong to the current page, such as the drop indicator; nextPage and
	 * skipTutorial destroy and clear them so none outlive their page.
	 */
	ArrayList<OwgEntity2D> attachments=new ArrayList<OwgEntity2D>();
	/**
	 * Index of the next page to build; nextPage raises it only after building a page, so it is 1
	 * while the first page is shown.
	 */
	int progress=0;
	/**
	 * Returned by getSkinManager; it is built once from a DummySkin and never replaced.
	 */
	SkinManager skinMan;
	/**
	 * Steps counted since construction, reported by getTime.
	 */
	long time=0;

	public TetrisTutorial(Tetris t)
		{
		super(new V2D());
		permanent=true;
		tetris=t;
		skinMan=new FixedSkinManager(new DummySkin(t));
		// Builds the first page here, so currentPage is already set when step first reads it.
		nextPage();
		}

	/**
	 * Destroys everything shown for the old page, then walks an if-else chain to find the page for
	 * the current progress value; if no branch matches, the tutorial ends.
	 */
	void nextPage()
		{
		// Attachments belong to the page being left, so they are removed before the new page is
		// built.
		for(OwgEntity2D e:attachments)
			e.destroy();
		attachments.clear();

		if(currentPage!=null)
			{
			currentPage.destroy();
			currentPage=null;
			}

		// Stays null when progress is beyond the last branch, which sends control to skipTutorial
		// below.
		TutorialPage p=null;
		// n counts up through the chain: each test compares progress with n before incrementing
		// it, so the k-th branch (counting from zero) matches progress k. For example, progress 4
		// fails four tests while n goes 0, 1, 2, 3 and matches the fifth, the drop page. Pages can
		// therefore be added, removed or reordered without renumbering anything.
		int n=0;
		if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,0,1.5f,
													"CC",null,null,null
											)
									},
							"Clusters of blocks will fall from the sky.\n" +
							"You can move them with the arrow keys!"
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,0,1.5f,
													"MY",new TutorialGraphic.Arrow[]{new TutorialGraphic.Arrow(0,1,0),new TutorialGraphic.Arrow(1,1,0)},null,null
											)
									},
							"There are coloured blocks..."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,0,1.5f,
													"Yo",new TutorialGraphic.Arrow[]{new TutorialGraphic.Arrow(1,1,0)},null,null
											)
									},
							"And there are shape blocks."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,0,1.5f,
													"o\nY\n0",null,null,null
											)
									},
							"You can rotate the blocks with the Z and X keys..."
					);
		else if(progress==n++)
			{
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"0\n0\no\nY",null,null,null
											)
									},
							"And you can quickly drop them with the C key."
					);
			// The drop indicator is placed at the position of the page's only graphic. It is kept
			// in attachments so that the next nextPage or skipTutorial call destroys it together
			// with the page.
			DropIndicator indicator=new DropIndicator(tetris,p.docs[0].pos,1.5f,0,0,-1,2);
			indicator.setDepth(-1);
			indicator.frozen=true;
			attachments.add(indicator);
			}
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"00Y\n0Mo\nCCY",null,null,null
											)
									},
							"As the blocks land, they form stacks."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"Co\nCC",null,null,
													new Outline[]
															{
																TutorialGraphic.parseOutline('o',3,0,0)
															}
											)
									},
							"When a shape block becomes a part\n" +
							"of the shape that it depicts..."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"00\n00",null,null,
													new Outline[]
															{
																TutorialGraphic.parseOutline('o',3,0,0)
															}
											)
									},
							"the entire shape is eliminated!"
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"CC\noC",new TutorialGraphic.Arrow[]{new TutorialGraphic.Arrow(-1,1,1)},null,
													new Outline[]
															{
																TutorialGraphic.parseOutline('o',3,0,0)
															}
											)
									},
							"The shape block can appear\n" +
							"in any part of the shape..."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"oC\nCo",
											new TutorialGraphic.Arrow[]{new TutorialGraphic.Arrow(-1,0,1),new TutorialGraphic.Arrow(2,1,3)},null,
													new Outline[]
															{
																TutorialGraphic.parseOutline('o',3,0,0)
															}
											)
									},
							"and you can even have multiple\n" +
							"shape blocks in one shape..."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.WEST,1,1.5f,
													"oY\nYY",null, true,
													new Outline[]
															{
																TutorialGraphic.parseOutline('o',1,0,0)
															}
											),
										new TutorialGraphic
											(
													Compass.EAST,1,1.5f,
													"oY\nYM",new TutorialGraphic.Arrow[]{new TutorialGraphic.Arrow(2,1,3)},false,null
											)
									},
							"but the shape can only contain\n" +
							"coloured blocks of a single colour."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"000Mo\nMMM-M",null,null,null
											)
									},
							"A different type of shape block can\n" +
							"count towards completing a shape..."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.WEST,1,1.5f,
													"000Mo\nMMM-M",null,true,
													new Outline[]
															{
																TutorialGraphic.parseOutline('-',4,0,1),
																TutorialGraphic.parseOutline('o',4,3,0)
															}
											),
										new TutorialGraphic
											(
													Compass.EAST,1,1.5f,
													"Mo\n-M",null,false,null
											)
									},
							"but only if that shape block, in turn,\n" +
							"is part of its own complete shape."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"000Mo\nCCC-M",null,null,
													new Outline[]
															{
																TutorialGraphic.parseOutline('-',3,0,1),
																TutorialGraphic.parseOutline('o',4,3,0)
															}
											)
									},
							"Since shape blocks are colourless, the\n" +
							"two shapes may even be of different colour!"
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"0CC\nCoC\nCCM",null,null,
													new Outline[]
															{
																TutorialGraphic.parseOutline('o',3,1,0),
																TutorialGraphic.parseOutline('o',3,0,1)
															}
											)
									},
							"A single shape block can also complete \n" +
							"multiple shapes at the same time! Wow!"
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"000\n000\n00M",null,null,
													new Outline[]
															{
																TutorialGraphic.parseOutline('o',3,1,0),
																TutorialGraphic.parseOutline('o',3,0,1)
															}
											)
									},
							"Kill more than 4 blocks in one go for bongus points!\n" +
							"The more blocks you destroy, the larger the bongus."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,0,1.5f,
													"Mg",new TutorialGraphic.Arrow[]{new TutorialGraphic.Arrow(1,1,0)},null,null
											)
									},
							"If you work hard, you'll\n" +
							"receive a gold block."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,1,1.5f,
													"Mg0\nYYM\nYMY",
											new TutorialGraphic.Arrow[]{new TutorialGraphic.Arrow(1,-1,2)},null,null
											)
									},
							"Put it on top of your least favourite block..."
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
											new TutorialGraphic
													(
															Compass.CENTER,1,1.5f,
															"M00\n00M\n0M0",null,null,
															new Outline[]
																	{
																			new Outline(0,0,0,new byte[][]{{0,1,0},{1,1,0},{1,0,1}})
																	}
													)
									},
							"And it will destroy all the blocks\n" +
							"of that type on the entire grid!"
					);
		else if(progress==n++)
			p=new TutorialPage
					(
							new TutorialGraphic[]
									{
										new TutorialGraphic
											(
													Compass.CENTER,0,1.5f,
													"g",null,null,null
											)
									},
							"However, blocks destroyed by the gold\nblock do not give you any points."
					);
		else if(progress==n++)
			p=new TutorialPage(null,"Destroy as many blocks as possible!\nIf the grid fills up, you will lose.");

		// A null page means every page has been shown, so the tutorial closes and the menu takes
		// over.
		if(p==null)
			skipTutorial();
		else
			{
			currentPage=p;
			// Incremented only when a page was built, so progress always equals the number of
			// pages shown so far.
			progress++;
			}
		}

	/**
	 * Tells TetrisScreen callers that the tutorial is never in a stopped state.
	 */
	@Override
	public boolean isStopped()
		{
		return false;
		}

	/**
	 * Performs the same teardown as nextPage, then destroys this entity and replaces the screen
	 * with a fresh TetrisMenu. It is reached both from Escape and from running out of pages.
	 */
	private void skipTutorial()
		{
		for(OwgEntity2D e:attachments)
			e.destroy();
		attachments.clear();

		if(currentPage!=null)
			{
			currentPage.destroy();
			currentPage=null;
			}

		destroy();
		tetris.setScreen(new TetrisMenu(tetris));
		}

	@Override
	public void step()
		{
		super.step();

		// Enter and Space share one action: the first press completes a caption that is still
		// typing, and the next press advances to the next page.
		if(Input.checkFrameKey(KeyEvent.VK_ENTER) || Input.checkFrameKey(KeyEvent.VK_SPACE))
			{
			// textProg below the text length means the caption is still being revealed. Jumping it
			// to the full length shows the whole caption and plays the finish sound, whose last
			// argument is randomised between 0.99 and 1.01.
			if(currentPage.textProg<currentPage.text.length())
				{
				currentPage.textProg=currentPage.text.length();
				Audio.play("fin",null,0.75,null,0.99+Math.random()*0.02);
				}
			else
				nextPage();
			}
		// Escape is checked after Enter and Space, so it still ends the tutorial on a frame in
		// which the page was just advanced.
		if(Input.checkFrameKey(KeyEvent.VK_ESCAPE))
			skipTutorial();

		// Advances once per step; getTime reports this count to TetrisScreen callers.
		time++;
		}

	/**
	 * Tells TetrisScreen callers that this screen cannot be paused.
	 */
	@Override
	public boolean canPause()
		{
		return false;
		}

	@Override
	public SkinManager getSkinManager()
		{
		return skinMan;
		}

	@Override
	public long getTime()
		{
		return time;
		}

	/**
	 * Reports the entity's own position, which the constructor set to a new V2D.
	 */
	@Override
	public V2D position()
		{
		return pos;
		}

	@Override
	public Tetris tetris()
		{
		return tetris;
		}
	}
