package de.jalberex.AppFramework.plugins;

import de.jalberex.AppFramework.AppDocument;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Abstract superclass for all components of the Task View
 * 
 * 
 */
public abstract class TaskComponent extends JComponent {
  /** dimension for buttons */
  public static final Dimension buttonDimension = new Dimension(24, 24);

  /** Empty, non-floatable tool bar */
  public static final JToolBar EMPTY_BAR = new JToolBar();
  static {
    // EMPTY_BAR is one shared static instance, and a Swing component can have only one parent, so
    // adding it to a second container takes it out of the first.
    EMPTY_BAR.setFloatable(false);
    // fill with an empty panel so its dimensions are what we use
    JPanel p = new JPanel();
    // The placeholder panel is one button (24x24) in size, so an empty bar takes the same space as
    // a bar holding one button.
    p.setMinimumSize(buttonDimension);
    p.setPreferredSize(buttonDimension);
    EMPTY_BAR.add(p);
  }

  /** The view */
  private TaskView taskView;

  /** the name */
  private String title;

  /** the document */
  private AppDocument doc;

  /** the background color */
  private Color color;

  /**
   * Create a component.
   * @param taskView the parent view
   * @param doc the view's document
   * @param title the name
   * @param color the color
   */
  public TaskComponent(TaskView taskView, AppDocument doc, String title,
      Color color) {
    super();
    this.taskView = taskView;
    this.doc = doc;
    this.title = title;
    this.color = color;
    // Not opaque, so the colored pane that TaskView puts around each component shows through.
    setOpaque(false);
  }

  /**
   * get the height of the component. This may be overwritten by subclasses.
   * @return the height
   */
  public int getHeight() {
    // This overrides Component.getHeight, so every caller, Swing painting and layout included,
    // gets the preferred height rather than the current bounds.
    return getPreferredSize().height;
  }

  /**
   * get a title that can be displayed in a frame, for example.
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Set whether this is the active task component. This method is only invoked by
   * the TaskView if another component gets the activity. Subclasses may add
   * buttons or other GUI elements on activation.
   * 
   * @param active
   *                whether the component is now active
   */
  public void setActive(boolean active) { }

  /**
   * Get the task name
   * @return the task name
   */
  final public String getTaskName() {
    // Final and reading the field directly, so a subclass that overrides getTitle does not change
    // the check-box label TaskView builds from this.
    return title;
  }

  /**
   * Get the document
   * @return the document
   */
  final public AppDocument getDocument() {
    return doc;
  }

  /**
   * Get the color
   * @return the color
   */
  final public Color getColor() {
    return color;
  }
}
