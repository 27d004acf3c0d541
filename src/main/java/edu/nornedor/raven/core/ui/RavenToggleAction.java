package edu.nornedor.raven.core.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;

/**
 * An on/off action shown as an icon button in a toolbar, its text as the tooltip.
 */
public class RavenToggleAction {

    private final ToggleButton button = new ToggleButton();

    /**
     * @param text    what the action does
     * @param graphic its icon
     */
    public RavenToggleAction(String text, Node graphic) {
        button.setGraphic(graphic);
        button.setTooltip(new Tooltip(text));
    }

    /** @return whether the action is on */
    public boolean getSelected() {
        return button.isSelected();
    }

    /** @return the button to put in a toolbar */
    public ToggleButton getToolbarItem() {
        return button;
    }

    /** @param handler run each time the action is switched on or off */
    public void setOnAction(EventHandler<ActionEvent> handler) {
        button.setOnAction(handler);
    }
}
