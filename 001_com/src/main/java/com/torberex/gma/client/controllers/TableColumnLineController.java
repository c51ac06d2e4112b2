/*
 * Builds and drives one row of a table widget: it inflates a swipeable card with an optional
 * image, two text lines and a row menu button, and maps the row's first two value nodes onto the
 * main and secondary text views by position. Attribute changes arrive through onSetAttribute,
 * which sends value-node changes (text, color, reverse, bold, underline, image) and column
 * decoration changes (password, color, hidden, bold, underline, justify) to the matching TextView.
 * Alignment is a set of RelativeLayout rules kept as a tag on each TextView, so each new set first
 * clears the previous one. invalidate recomputes default alignment and font pitch and shows the
 * menu button when row-bound actions exist. Clicks, long clicks and popup menu choices go to the
 * table's controller with the row number from getRowNumberFromIndex.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractDecorationNode;
import com.torberex.gma.client.model.AbstractLineController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.TableActionNode;
import com.torberex.gma.client.model.TableColumnNode;
import com.torberex.gma.client.model.TableNode;
import com.torberex.gma.client.model.ValueNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.widgets.ProgressImage;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import thirdparty.com.daimajia.swipe.SwipeLayout;

public class TableColumnLineController extends AbstractLineController
{

	/**
	 * Nearest TableNode ancestor of the creation value node; it supplies the parent view, the
	 * row-bound actions and the controller that receives every click.
	 */
	private final TableNode mTableNode;
	private final SwipeLayout mSwipeLayout;

	private final CardView mCardView;
	private final FrameLayout mImageContainer;
	private final ProgressImage mImage;
	private final ImageView mRowBoundMenuButton;

	private final LinearLayout mListLineContainerView;
	private final RelativeLayout mTextContainer;

	private final TextView mMainText;
	private final TextView mSecondaryText;
	/**
	 * Position in this array is the shared index: value node 0 and column index 0 map to
	 * mMainText, index 1 to mSecondaryText.
	 */
	private final TextView[] mTextViews;

	/**
	 * The first and second TableColumnNode children of the table, in child order. Either stays
	 * null when the table has fewer columns, and any further columns get no field here.
	 */
	private TableColumnNode mFirstTableColumn;
	private TableColumnNode mSecondTableColumn;

	// Utility class
	private class LayoutParamsRule
	{
		/**
		 * Marks a rule with no anchor; applyAlignmentRules then uses the one-argument addRule
		 * form.
		 */
		private final static int INVALID = -1;
		private final int mId;
		private final int mRule;

		LayoutParamsRule(final int rule)
		{
			mRule = rule;
			mId = INVALID;
		}

		LayoutParamsRule(final int rule, final int id)
		{
			mRule = rule;
			mId = id;
		}

		int getRule()
		{
			return mRule;
		}

		int getId()
		{
			return mId;
		}

		boolean hasId()
		{
			return mId != INVALID;
		}
	}

	// AbstractLineController

	public TableColumnLineController(final ValueNode valueNode)
	{
		super(valueNode);
		Log.v("public TableColumnLineController(valueNode='", valueNode, "')");

		mTableNode = valueNode.getAncestor(TableNode.class);

		final Iterator<TableColumnNode> iterator = mTableNode.getChildren(TableColumnNode.class).iterator();
		if (iterator.hasNext())
		{
			mFirstTableColumn = iterator.next();
		}
		if (iterator.hasNext())
		{
			mSecondTableColumn = iterator.next();
		}

		// Inflated against the table's view so it gets matching layout params, without being
		// attached to it.
		mSwipeLayout = createEmptyView(getCreationNode(),
				mTableNode.getController().getView());
		// Stores this controller on the root view under that tag.
		mSwipeLayout.setTag(R.id.multiple_values_view_controller, this);
		mSwipeLayout.addSwipeListener(this);
		mSwipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
		// Swiping stays off until enableSwipeToDelete turns it on.
		mSwipeLayout.setSwipeEnabled(false);

		mCardView = (CardView) mSwipeLayout.findViewById(R.id.gmaWidgetTableLineCardView);
		mListLineContainerView = (LinearLayout) mCardView.findViewById(R.id.listLineContainer);

		mTextContainer = (RelativeLayout) mSwipeLayout.findViewById(R.id.listLineTextContainer);
		mMainText = (TextView) mSwipeLayout.findViewById(R.id.listLineMainText);
		mSecondaryText = (TextView) mSwipeLayout.findViewById(R.id.listLineSecondaryText);

		mImageContainer = (FrameLayout) mSwipeLayout.findViewById(R.id.listLineProgressImageContainer);
		mImage = (ProgressImage) mSwipeLayout.findViewById(R.id.listLineProgressImage);

		mRowBoundMenuButton = (ImageView) mSwipeLayout.findViewById(R.id.gmaWidgetLineMenuButton);

		mTextViews = new TextView[] { mMainText, mSecondaryText };

		mImage.getImageView().setTag("IMAGE_TABLE_COLUMN_LINE");
		mRowBoundMenuButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				Log.v("public void onClick(v='", v, "')");
				mTableNode.getController().onRowBoundMenuButtonClicked(mTableNode, getRowNumberFromIndex());
			}
		});

		// Initial layout: both texts on the left, secondary below main. Going through
		// applyAlignmentRules also stores the tags that later calls clear.
		applyAlignmentRules(mMainText, new LayoutParamsRule(RelativeLayout.ALIGN_PARENT_LEFT));
		applyAlignmentRules(mSecondaryText,
				new LayoutParamsRule(RelativeLayout.ALIGN_PARENT_LEFT),
				new LayoutParamsRule(RelativeLayout.BELOW, mMainText.getId()));

		mListLineContainerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				Log.v("public void onClick(v='", v, "')");
				mTableNode.getController().onItemClicked(mTableNode, getRowNumberFromIndex());
			}
		});
		mListLineContainerView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(final View v)
			{
				Log.v("public boolean onLongClick(v='", v, "')");
				mTableNode.getController().onItemLongClicked(mTableNode, getRowNumberFromIndex());
				return true;
			}
		});

		setRootLayout(mSwipeLayout);
	}

	/**
	 * Inflates the row layout with the activity's inflater. attachToRoot is false, so the caller
	 * decides when the view is added.
	 */
	private static SwipeLayout createEmptyView(final AbstractNode abstractNode, final ViewGroup parentView)
	{
		Log.v("public TableLineLinearLayout createEmptyView(node='", abstractNode, "', parentView='", parentView, "')");
		return (SwipeLayout) LayoutInflater.from(abstractNode.getApplication().getActivity()).inflate(
				R.layout.gma_widget_table_line,
				parentView,
				false);
	}

	/**
	 * Restyles the whole line: only the BACKGROUND style of the table node is applied, to the
	 * card. An OK status applies the color and any other status restores the card's earlier
	 * background.
	 */
	@Override
	public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors)
	{
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
		super.onUpdateStyles(stylePseudoSelectors);

		getStylesManager().apply(
				new OnStyleChangedListener()
				{

					@Override
					public void onBackgroundColorChanged(final StylesManager.Status status, final int colorId,
							final StyleHelper.From forced)
					{
						Log.v("public void onBackgroundColorChanged(status='",
								status,
								"', colorId='",
								colorId,
								"', forced='",
								forced,
								"')");
						if (status == StylesManager.Status.OK)
						{
							StyleHelper.applyBackgroundColor(mCardView, colorId, forced);
						}
						else
						{
							StyleHelper.restoreBackgroundColor(mCardView, forced);
						}
					}
				},
				mTableNode,
				mCardView,
				StylesManager.Style.BACKGROUND);

	}

	@Override
	public SwipeLayout getView()
	{
		return mSwipeLayout;
	}

	/**
	 * Maps a decoration to a text view by the index of its column: column 0 gives mMainText,
	 * column 1 mSecondaryText, and higher indices give null.
	 */
	private TextView getViewForDecorationNode(final AbstractDecorationNode decorationNode)
	{
		final int index = decorationNode.getAncestor(TableColumnNode.class).getIndex();
		return index < mTextViews.length ? mTextViews[decorationNode
				.getAncestor(TableColumnNode.class).getIndex()] : null;
	}

	@Override
	protected String getWidgetValue()
	{
		return null;
	}

	@Override
	public TextView getViewForValueNode(final ValueNode valueNode)
	{
		// Looks up the value node's position among this line's value nodes. Positions 0 and 1
		// select a text view, and a node that is absent (-1) or later in the list gets null.
		final int index = getValueNodes().indexOf(valueNode);
		return index != -1 && index < 2 ? mTextViews[index] : null;
	}

	/**
	 * Reverse of getViewForValueNode: counts the view's position in mTextViews and returns the
	 * value node at that same position when the list is long enough.
	 */
	private ValueNode getValueNodeForView(final View view)
	{
		int index = 0;

		for (TextView textView : mTextViews)
		{
			if (textView == view)
				break;
			index++;
		}

		return index < getValueNodes().size() ? getValueNodes().get(index) : null;
	}

	@Override
	public void onValueNodeAdded(final ValueNode valueNode)
	{
		Log.v("public void onValueNodeAdded(valueNode='", valueNode, "')");
	}

	@Override
	public void onValueNodeRemoved(final ValueNode valueNode)
	{
		Log.v("public void onValueNodeRemoved(valueNode='", valueNode, "')");
	}

	@Override
	public ViewGroup getRowboundActionsContainer()
	{
		return null;
	}

	@Override
	public void highlight(final boolean highlight)
	{
		Log.v("public void highlight(highlight='", highlight, "')");
		for (final ValueNode vn : getValueNodes())
		{
			onUpdateStyles(vn);
		}
		if (highlight != isHighlighted())
		{
			onUpdateStyles();
			setIsHighlighted(highlight);
		}

		onUpdateStyles();
	}

	@Override
	public void enableSwipeToDelete(final IMenuActionNode deleteActionNode)
	{
		Log.v("public void enableSwipeToDelete(enable='", deleteActionNode, "')");

		super.enableSwipeToDelete(deleteActionNode);

		mSwipeLayout.setSwipeEnabled(true);
	}

	@Override
	public void enableRowBoundActions(final boolean enable)
	{
		Log.v("public void enableRowBoundActions(enable='", enable, "')");
		mRowBoundMenuButton.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds the popup anchored on the row menu button from the table's row-bound actions. Each
	 * item id is the action's id ref, so the click handler can find the action node again through
	 * the nodes manager.
	 */
	void initAndShowPopupMenu()
	{
		final PopupMenu popup = new PopupMenu(getCreationNode().getApplication().getActivity(), mRowBoundMenuButton);

		final Iterable<TableActionNode> rowBoundActions = mTableNode.getRowBoundActions();

		final Menu menu = popup.getMenu();
		for (final TableActionNode action : rowBoundActions)
		{
			// An action is listed when it has no hidden attribute or that attribute is VISIBLE. It
			// is labelled with its text, or its name when it has no text, and enabled only while
			// active.
			if (!action.hasAuiHidden() || action.getAuiHidden() == AbstractNode.Visibility.VISIBLE)
			{
				final String text = action.hasAuiText() ? action.getAuiText() : action.getAuiName();
				menu.add(0, action.getIdRef(), 0, text).setEnabled(action.isAuiActive());
			}
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				Log.v("public boolean onMenuItemClick(item='", item, "')");
				WindowNode formNode = mTableNode.getAncestor(WindowNode.class);
				// The choice is forwarded only when the table sits inside a WindowNode and the
				// item id resolves to a node. Returning true marks the click as handled either
				// way.
				if (formNode != null)
				{
					final TableActionNode action = (TableActionNode) mTableNode.getNodesManager()
							.getNode(item.getItemId());

					if (action != null)
					{
						mTableNode.getController().onRowBoundButtonClicked(
								mTableNode,
								getRowNumberFromIndex(),
								action);
					}
				}

				return true;
			}
		});

		popup.show();
	}

	@Override
	public void onSetAttribute(final AbstractNode node, final AbstractNode.AttributeType attributeType)
	{
		Log.v("public void onSetAttribute(node='", node, "', attributeType='", attributeType, "')");

		switch (node.getType())
		{
			// Value-node attributes apply to the text view at the node's position. Nodes past the
			// second get no view and are ignored.
			case VALUE:
				ValueNode valueNode = (ValueNode) node;
				TextView textView = getViewForValueNode(valueNode);
				if (textView != null)
				{
					final View parent = (View) textView.getParent();
					final StyleHelper.From from = StyleHelper.From.ATTRIBUTE;
					switch (attributeType)
					{
						case COLOR:
						case REVERSE:
							// Normal mode colors the text and restores the parent's background.
							// Reverse mode restores the text color and puts the reverse color on
							// the parent background instead.
							if (!valueNode.isAuiReverse())
							{
								StyleHelper.applyTextColor(textView, valueNode.getAuiColor().getColorId(from), from);
								StyleHelper.restoreBackgroundColor(parent, from);
							}
							else
							{
								StyleHelper.restoreTextColor(textView, from);
								StyleHelper.applyBackgroundColor(
										parent,
										reverseBackgroundColor(valueNode, valueNode.getAuiColor()).getColorId(from),
										from);
							}
							break;
						case BOLD:
							applyTypefaceStyle(textView, Typeface.BOLD, valueNode.isAuiBold());
							break;
						case UNDERLINE:
							if (valueNode.isAuiUnderline())
							{
								// Sets or clears only the underline bit, keeping the other paint
								// flags.
								textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
							}
							else
							{
								textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
							}
							break;
						case IMAGE:
							// A non-empty image shows the container and requests the drawable. A
							// missing or empty image hides it and sets the table's shared default
							// picture visibility to GONE.
							if (valueNode.hasAuiImage() && !valueNode.getAuiImage().isEmpty())
							{
								mImageContainer.setVisibility(View.VISIBLE);
								if (valueNode.getApplication() != null)
								{
									if (valueNode.getApplication().getDrawableFactory() != null)
									{
										final IProgressDrawableRequester requester = new IProgressDrawableRequester()
										{
											@Override
											public final void onDrawableRetrieved(final Drawable drawable,
													DrawableFactory.LoadedBy loadedBy)
											{
												Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
												// Records how the drawable was loaded on the image
												// view before showing it.
												mImage.getImageView().setTag(R.id.view_image_load_by, loadedBy);
												if (drawable != null)
												{
													mImage.flipToDrawable(drawable);

													// The default picture visibility is held by the
													// table controller and shared by all lines. The
													// first drawable that loads turns it VISIBLE, and
													// this line's container follows that value.
													if (mTableNode.getController().getDefaultPictureVisibility() != View.VISIBLE)
													{
														mTableNode.getController().setDefaultPictureVisibility(View.VISIBLE);
														mImageContainer.setVisibility(mTableNode.getController().getDefaultPictureVisibility());
													}
												}
											}

											@Override
											public void onLoading()
											{
												Log.v("public void onLoading()");
												mImageContainer.setVisibility(View.VISIBLE);
												mImage.flipToProgress();
											}
										};

										// Requests a square image whose side is the list line
										// height dimension.
										final float size = valueNode.getApplication().getActivity()
												.getResources()
												.getDimension(R.dimen.list_line_height);
										valueNode.getApplication().getDrawableFactory()
												.build(requester, valueNode)
												.setUri(UriHelper.parseAndCleanUri(valueNode.getAuiImage()))
												.setWidth(size)
												.setHeight(size)
												.fire();
									}
								}
							}
							else
							{
								// Hides only when the container is currently visible, so repeated
								// empty updates do nothing.
								if (mImage.getImageView() != null && mImageContainer.getVisibility() == View.VISIBLE)
								{
									mImage.flipToEmpty();
									mImageContainer.setVisibility(View.GONE);
									mTableNode.getController().setDefaultPictureVisibility(View.GONE);
								}
							}
							break;

						case VALUE:
							textView.setText(valueNode.getAuiValue());
							break;

						default:
							break;
					}
				}
				break;

			default:
				// Decoration attributes find their text view by column index; decorations of
				// columns past the second are ignored.
				if (node instanceof AbstractDecorationNode)
				{
					AbstractDecorationNode decorationNode = (AbstractDecorationNode) node;
					textView = getViewForDecorationNode(decorationNode);
					if (textView != null)
					{
						View parent = (View) textView.getParent();
						StyleHelper.From from = StyleHelper.From.ATTRIBUTE;
						switch (attributeType)
						{
							case IS_PASSWORD:
								if (decorationNode.isAuiIsPassword())
								{
									// A password decoration masks the text. Setting null restores
									// plain display.
									textView.setTransformationMethod(new PasswordTransformationMethod());
								}
								else
								{
									textView.setTransformationMethod(null);
								}
								break;

							case COLOR:
							case REVERSE:
								// AUI: If child is inline et color is present, inline color wins
								ValueNode childInline = getValueNodeForView(textView);
								// Example: if the column's decoration sets red but the value node
								// in the same position has its own color, this branch is skipped
								// and the value's color stays.
								if (childInline == null || !childInline.hasAuiColor())
								{
									if (!decorationNode.isAuiReverse())
									{
										StyleHelper.applyTextColor(textView,
												decorationNode.getAuiColor().getColorId(from), from);
										StyleHelper.restoreBackgroundColor(parent, from);
									}
									else
									{
										StyleHelper.restoreTextColor(textView, from);
										StyleHelper.applyBackgroundColor(
												parent,
												reverseBackgroundColor(
														decorationNode,
														decorationNode.getAuiColor())
														.getColorId(
																from),
												from);
									}
								}
								break;

							case HIDDEN:
								// Any visibility other than VISIBLE removes the text view from
								// layout (GONE), not just hiding it.
								if (decorationNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE)
								{
									textView.setVisibility(View.GONE);
								}
								else
								{
									textView.setVisibility(View.VISIBLE);
								}

								break;

							case BOLD:
								applyTypefaceStyle(textView, Typeface.BOLD, decorationNode.isAuiBold());
								break;
							case UNDERLINE:
								if (decorationNode.isAuiUnderline())
								{
									textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
								}
								else
								{
									textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
								}
								break;

							case JUSTIFY:

								// Justify maps "right" to ALIGN_PARENT_RIGHT and "center" to
								// CENTER_HORIZONTAL; any other value keeps left alignment.
								int alignRule = RelativeLayout.ALIGN_PARENT_LEFT;

								String justifyValue = decorationNode.getAttribute(AbstractNode.AttributeType.JUSTIFY);
								switch (justifyValue)
								{
									case "right":
										alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
										break;
									case "center":
										alignRule = RelativeLayout.CENTER_HORIZONTAL;
										break;
									default:
										break;
								}

								final LayoutParamsRule justifyLayoutParamsRule = new LayoutParamsRule(alignRule);

								// First drops BELOW from both texts, so the two lines stay side by
								// side unless both columns end up with the same alignment verb.
								for (TextView tv : mTextViews)
								{
									removeAlignmentRules(tv, new LayoutParamsRule(RelativeLayout.BELOW));
								}

								// First column: apply the justify verb. If the second column's
								// text already has that same verb, stack it below this text so the
								// two don't overlap. Example: both "right" gives secondary =
								// ALIGN_PARENT_RIGHT + BELOW(main).
								if (decorationNode.getAncestor(TableColumnNode.class) == mFirstTableColumn)
								{
									applyAlignmentRules(textView, justifyLayoutParamsRule);

									if (mSecondTableColumn != null)
									{
										boolean isTextViewContainedInRules;
										AbstractDecorationNode firstDecoration = mSecondTableColumn
												.getFirstDescendant(AbstractDecorationNode.class);
										TextView otherTextView = getViewForDecorationNode(firstDecoration);

										isTextViewContainedInRules = false;
										for (LayoutParamsRule lpRule : getLayoutAlignmentRules(otherTextView))
										{
											if (lpRule.getRule() == justifyLayoutParamsRule.getRule())
											{
												isTextViewContainedInRules = true;
												break;
											}
										}

										if (isTextViewContainedInRules)
										{
											applyAlignmentRules(
													otherTextView,
													justifyLayoutParamsRule,
													new LayoutParamsRule(RelativeLayout.BELOW, textView.getId()));
										}
									}
								}
								else
								{
									boolean isTextViewContainedInRules;
									AbstractDecorationNode firstDecoration = mFirstTableColumn
											.getFirstDescendant(AbstractDecorationNode.class);
									TextView otherTextView = getViewForDecorationNode(firstDecoration);

									isTextViewContainedInRules = false;
									for (LayoutParamsRule lpRule : getLayoutAlignmentRules(otherTextView))
									{
										if (lpRule.getRule() == justifyLayoutParamsRule.getRule())
										{
											isTextViewContainedInRules = true;
											break;
										}
									}

									if (isTextViewContainedInRules)
									{
										applyAlignmentRules(
												textView,
												justifyLayoutParamsRule,
												new LayoutParamsRule(RelativeLayout.BELOW,
														otherTextView.getId()));
										applyAlignmentRules(otherTextView, justifyLayoutParamsRule);
									}
									else
									{
										applyAlignmentRules(textView, justifyLayoutParamsRule);
									}
								}

								break;

							default:
								break;
						}
					}
				}
				break;
		}
	}

	@Override
	public void onUpdateStyles(final ValueNode valueNode)
	{
		Log.v("public void onUpdateStyles(valueNode='", valueNode, "')");

		final TextView textView = getViewForValueNode(valueNode);
		if (textView != null)
		{
			final AbstractDecorationNode parentNode = valueNode.getAncestor(TableColumnNode.class)
					.getFirstChild(AbstractDecorationNode.class);

			getStylesManager().apply(
					new OnStyleChangedListener()
					{

						@Override
						public void onTextColorChanged(final StylesManager.Status status, final int colorId,
								final StyleHelper.From forced)
						{
							Log.v("public void onTextColorChanged(status='",
									status,
									"', colorId='",
									colorId,
									"', forced='",
									forced,
									"')");
							if (status == StylesManager.Status.OK)
							{
								StyleHelper.applyTextColor(textView, colorId, forced);
							}
							else
							{
								StyleHelper.restoreTextColor(textView, forced);
							}
						}

						@Override
						public void onBackgroundColorChanged(final StylesManager.Status status, final int colorId,
								final StyleHelper.From forced)
						{
							Log.v("public void onBackgroundColorChanged(status='",
									status,
									"', colorId='",
									colorId,
									"', forced='",
									forced,
									"')");
							View parent = (View) textView.getParent();
							if (status == StylesManager.Status.OK)
							{
								StyleHelper.applyBackgroundColor(parent, colorId, forced);
							}
							else
							{
								StyleHelper.restoreBackgroundColor(parent, forced);
							}
						}

						@Override
						public void onTextTypefaceChanged(final StylesManager.Status status, final Typeface typeFace)
						{
							Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
							if (status == StylesManager.Status.OK)
							{
								StyleHelper.applyTextTypeface(textView, typeFace);
							}
							else
							{
								StyleHelper.restoreTextTypeface(textView);
							}
						}

						@Override
						public void onTextFontSizeChanged(final StylesManager.Status status, final float fontSize)
						{
							Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
							if (status == StylesManager.Status.OK)
							{
								StyleHelper.applyTextFontSize(textView, fontSize);
							}
							else
							{
								StyleHelper.restoreTextFontSize(textView);
							}
						}

					},
					parentNode,
					textView,
					StylesManager.Style.ALL);
		}
	}

	@Override
	public void invalidate()
	{
		Log.v("public void invalidate()");
		boolean defaultAlignment = true;
		boolean mainTextRightAligned = false;
		// With a single value the secondary text is unused, so it counts as right aligned and does
		// not push main text off the left.
		boolean secondTextRightAligned = getValueNodes().size() == 1;

		for (ValueNode child : getValueNodes())
		{
			TextView textView = getViewForValueNode(child);

			if (textView != null)
			{
				TableColumnNode tcn = child.getAncestor(TableColumnNode.class);
				AbstractDecorationNode decoration = tcn.getFirstChild(AbstractDecorationNode.class);

				// Any column with an explicit justify turns off default alignment for the whole
				// line; justify is then handled only by onSetAttribute.
				if (decoration.hasAuiJustify())
				{
					defaultAlignment = false;
				}
				else
				{
					if (textView == mMainText)
					{
						mainTextRightAligned = tcn.isAuiNumAlign();
					}
					else
					{
						// Secondary text goes right when its column is numeric-aligned, or when
						// its value is empty.
						secondTextRightAligned = tcn.isAuiNumAlign();
						if (!secondTextRightAligned)
						{
							secondTextRightAligned = child.getAuiValue().isEmpty();
						}
					}
				}

				// Uses the nearest node with FONT_PITCH set. FIXED switches to monospace and
				// anything else to the default face, keeping the current style such as bold, or
				// NORMAL when there is no typeface yet.
				AbstractNode parent = child.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);
				if (parent != null)
				{
					Typeface typeface = textView.getTypeface();
					if (AbstractNode.FontPitch.fromDvmName(parent
							.getAttribute(AbstractNode.AttributeType.FONT_PITCH)) == AbstractNode.FontPitch.FIXED)
					{
						textView.setTypeface(
								Typeface.MONOSPACE,
								typeface != null ? typeface.getStyle() : Typeface.NORMAL);
					}
					else
					{
						textView.setTypeface(Typeface.DEFAULT, typeface != null ? typeface.getStyle() : Typeface.NORMAL);
					}
				}
			}
		}
		if (defaultAlignment)
		{
			applyDefaultAlignmentRules(mainTextRightAligned, secondTextRightAligned);
		}

		final boolean rbActionsAvailable = mTableNode.getRowBoundActions().iterator().hasNext();
		enableRowBoundActions(rbActionsAvailable);
	}

	/**
	 * Four cases (M = main right, S = secondary right): M=false,S=true or M=true,S=true give main
	 * left and secondary right. M=false,S=false gives both left with secondary below main.
	 * M=true,S=false gives main right and secondary left, side by side.
	 */
	private void applyDefaultAlignmentRules(boolean mainTextRightAligned, boolean secondTextRightAligned)
	{
		Log.v("private void applyDefaultAlignmentRules(mainTextRightAligned='",
				mainTextRightAligned,
				"', secondTextRightAligned='",
				secondTextRightAligned,
				"')");

		final ArrayList<LayoutParamsRule> mainTextRules = new ArrayList<>();
		final ArrayList<LayoutParamsRule> secondTextRules = new ArrayList<>();

		if ((mainTextRightAligned && secondTextRightAligned) || !mainTextRightAligned)
		{
			if (secondTextRightAligned)
			{
				secondTextRules.add(new LayoutParamsRule(RelativeLayout.ALIGN_PARENT_RIGHT));
				mainTextRules.add(new LayoutParamsRule(RelativeLayout.ALIGN_PARENT_LEFT));
			}
			else
			{
				mainTextRules.add(new LayoutParamsRule(RelativeLayout.ALIGN_PARENT_LEFT));
				secondTextRules.add(new LayoutParamsRule(RelativeLayout.ALIGN_PARENT_LEFT));
				secondTextRules.add(new LayoutParamsRule(RelativeLayout.BELOW, mMainText.getId()));
			}
		}
		else
		{
			mainTextRules.add(new LayoutParamsRule(RelativeLayout.ALIGN_PARENT_RIGHT));
			secondTextRules.add(new LayoutParamsRule(RelativeLayout.ALIGN_PARENT_LEFT));
		}

		applyAlignmentRules(
				mMainText,
				mainTextRules.toArray(new LayoutParamsRule[mainTextRules.size()]));
		applyAlignmentRules(
				mSecondaryText,
				secondTextRules.toArray(new LayoutParamsRule[secondTextRules.size()]));
	}

	/**
	 * Clears each verb stored in the view's tag by setting its anchor to 0, then adds the new
	 * verbs. Verbs with an id are anchored to that view, and the rest use the boolean form. The
	 * new array is then stored as the tag, so the next call clears exactly these.
	 */
	private void applyAlignmentRules(final TextView textView, final LayoutParamsRule... layoutParamsRules)
	{
		Log.v("private void applyAlignmentRules(textView='", textView, "', layoutParamsRules='", layoutParamsRules, "')");

		final RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();

		List<LayoutParamsRule> oldRules = getLayoutAlignmentRules(textView);
		for (LayoutParamsRule rule : oldRules)
		{
			relativeLayoutParams.addRule(rule.getRule(), 0);
		}

		for (LayoutParamsRule rule : layoutParamsRules)
		{
			if (rule.hasId())
			{
				relativeLayoutParams.addRule(rule.getRule(), rule.getId());
			}
			else
			{
				relativeLayoutParams.addRule(rule.getRule());
			}
		}

		textView.setTag(R.id.view_layout_params_rules, layoutParamsRules);
	}

	/**
	 * Clears each given verb on the view's params by setting its anchor to 0. It returns at once
	 * when the view has no layout params.
	 */
	private void removeAlignmentRules(final TextView textView, final LayoutParamsRule... layoutParamsRules)
	{
		Log.v("private void removeAlignmentRules(textView='",
				textView,
				"', layoutParamsRules='",
				layoutParamsRules,
				"')");

		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		if (layoutParams == null)
			return;

		final RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
		List<LayoutParamsRule> rules = getLayoutAlignmentRules(textView);

		for (LayoutParamsRule rule : layoutParamsRules)
		{
			relativeLayoutParams.addRule(rule.getRule(), 0);
			rules.remove(rule);
		}

		textView.setTag(R.id.view_layout_params_rules, rules.toArray());
	}

	/**
	 * Returns the rule array stored in the view's tag as a fixed-size list, or a new empty list
	 * when no rules were ever applied.
	 */
	private List<LayoutParamsRule> getLayoutAlignmentRules(final TextView textView)
	{
		Object layoutParamsRules = textView.getTag(R.id.view_layout_params_rules);
		return layoutParamsRules != null ? Arrays.asList((LayoutParamsRule[]) layoutParamsRules) : new ArrayList<LayoutParamsRule>();
	}

	@Override
	public void registerDialogTouchedListener()
	{
		Log.v("public void registerDialogTouchedListener()");
	}

	@Override
	public int getGridExtraWidth()
	{
		return 0;
	}

	@Override
	public int getGridExtraHeight()
	{
		return 0;
	}

	@Override
	protected String getNodeValue()
	{
		return null;
	}
}
