package com.evvetia.tradehawk.commandcenter;

import com.alee.api.data.Orientation;
import com.alee.extended.dock.DockableFrameState;
import com.alee.extended.dock.WebDockableFrame;
import com.alee.extended.dock.WebDockablePane;
import com.alee.extended.dock.data.DockableContainer;
import com.alee.extended.dock.data.DockableContentElement;
import com.alee.extended.dock.data.DockableElement;
import com.alee.extended.dock.data.DockableFrameElement;
import com.alee.extended.dock.data.DockableListContainer;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * What the Trading and Account View tabs share: a WebLaF dockable pane, its built-in and saved
 * layouts, and the layout lock.
 * <p>
 * A layout is the pane's state: the tree of elements with each frame's state and size. As bytes
 * (getCurrentLayout, setSavedLayout, LayoutModel.layout, .layout files) it is that tree in Java
 * serialization; reading accepts only the dock element classes and ignores bytes after the tree.
 */
abstract class DockWindow implements ICommandCenter {

	static final String DEFAULT = "Default";
	static final String USER = "User";
	/**
	 * An allow-list: only the dock element classes, Orientation, Dimension, Rectangle, Enum,
	 * Object and ArrayList are accepted. !* rejects everything else, and maxdepth=20 limits
	 * nesting.
	 */
	private static final ObjectInputFilter LAYOUT_CLASSES = ObjectInputFilter.Config.createFilter(
			"maxdepth=20;com.alee.extended.dock.**;com.alee.api.data.Orientation;java.awt.Dimension;java.awt.Rectangle;"
					+ "java.lang.Enum;java.lang.Object;java.util.ArrayList;!*");

	final WebDockablePane pane = new WebDockablePane();
	/**
	 * Read once at construction, so unfreezing restores the width that freezing set to 0.
	 */
	private final int gripper = pane.getResizeGripperWidth();
	/**
	 * The bytes behind User; null until setSavedLayout, in which case User falls back to the
	 * default.
	 */
	byte[] savedLayout;
	private Long layoutId;

	/** The built-in layout of that name; the default one for an unknown name. */
	abstract DockableContainer build(String name);

	/** Applies a built-in layout, or "User" (the saved layout); the default when that fails. */
	@Override
	public void setLayout(String name) {
		// Any failure ends in the default, including missing saved bytes, unreadable bytes, or a
		// tree without the content. The default itself is applied without a second check.
		if (USER.equalsIgnoreCase(name) ? !apply(savedLayout) : !apply(build(name))) {
			apply(build(DEFAULT));
		}
	}

	public byte[] getCurrentLayout() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(out)) {
			// Only the tree is written. If writing fails, the error is reported and the bytes may
			// be empty, which apply refuses.
			o.writeObject(pane.getState());
		} catch (Exception e) {
			Util.handleException(e);
		}
		return out.toByteArray();
	}

	public void setSavedLayout(byte[] layout) {
		this.savedLayout = layout;
	}

	public Long getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Long layoutId) {
		this.layoutId = layoutId;
	}

	/** A frozen layout cannot be dragged, floated, maximised or resized. */
	public void freezeLayout(boolean frozen) {
		// A gripper width of 0 is what stops resizing.
		pane.setResizeGripperWidth(frozen ? 0 : gripper);
		// Only frames already added are changed; a frame added later is not frozen.
		for (WebDockableFrame frame : pane.getFrames()) {
			frame.setDraggable(!frozen);
			frame.setFloatable(!frozen);
			frame.setMaximizable(!frozen);
		}
	}

	/** Adds the panel to the pane as a frame that cannot be closed. */
	WebDockableFrame frame(String id, String title, Component panel) {
		WebDockableFrame frame = new WebDockableFrame(id, Util.languageUtil.getString(title));
		frame.add(panel, BorderLayout.CENTER);
		// With no close button, a minimised frame can always return from its side-bar button.
		frame.setClosable(false);
		pane.addFrame(frame);
		return frame;
	}

	/**
	 * A frame element; its width counts in a horizontal box, its height in a vertical one. It
	 * restores to docked: its side-bar button restores a minimised frame to that state.
	 */
	static DockableFrameElement el(String id, DockableFrameState state, int width, int height) {
		return new DockableFrameElement(id, state, DockableFrameState.docked, new Dimension(width, height));
	}

	/**
	 * A box of elements. The box holding the content gives the content what its other elements
	 * leave; any other box shares its space in proportion to its elements' sizes.
	 */
	static DockableListContainer box(Orientation orientation, int width, int height, DockableElement... elements) {
		return new DockableListContainer(orientation, new Dimension(width, height), elements);
	}

	/** Applies layout bytes; false (layout unchanged) when they are missing or no layout. */
	boolean apply(byte[] layout) {
		if (layout == null || layout.length == 0) {
			return false;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(layout))) {
			// The filter has to be set before the first read; a rejected class throws during
			// readObject.
			in.setObjectInputFilter(LAYOUT_CLASSES);
			// Only the first object is read. A non-container object throws ClassCastException,
			// which is reported and returns false.
			return apply((DockableContainer) in.readObject());
		} catch (Exception e) {
			Util.handleException(e);
			return false;
		}
	}

	/** Applies a layout tree: frames take the states it gives them. It must hold the content. */
	boolean apply(DockableContainer root) {
		// A tree without the content element is refused, and the pane keeps its current state.
		if (root.find(DockableContentElement.ID) == null) {
			return false;
		}
		pane.setState(root);
		// Revalidated before repainting, so the new sizes are laid out before they are drawn.
		pane.revalidate();
		pane.repaint();
		return true;
	}
}
