/*
 * Compound input field that inflates a layout holding an EditText and a clear button into itself.
 * It limits text length with an InputFilter and limits typed characters with a NumberKeyListener,
 * whose accepted set and input type are recomputed from the allow flags on every call. Edits reach
 * an optional ITextChangedListener through one internal TextWatcher. The view saves its own text,
 * focus and error flag in a Bundle, and the error flag picks the background drawable.
 */
package com.briralix.fleetadsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.briralix.fleetadsdk.R;
import com.briralix.fleetadsdk.feedback.ITextChangedListener;

/**
 * 
 * The ClearTextInputView class encapsulate an EditText with a "?" button in a RelativeLayout
 *
 *
 */
public class ClearTextInputView extends RelativeLayout {

    /**
     * Used when no positive length is given, and as the default for the XML maxLength attribute.
     */
    public static final int DEFAULT_MAX_LENGTH = 50;

    /**
     * Keys of the Bundle built by onSaveInstanceState and read by onRestoreInstanceState; they
     * must stay distinct from each other.
     */
    private static final String KEY_ERROR_STATUS = "errorStatus";
    private static final String KEY_INPUT_TEXT = "parentState";
    private static final String KEY_PARENT_STATE = "inputText";
    private static final String KEY_IS_FOCUSED = "focus";

    private ITextChangedListener mTextChangedListener;
    private int mMaxLength = DEFAULT_MAX_LENGTH;
    private EditText mInputView;
    private View mParentLayout;
    private ImageButton mClearView;
    /**
     * Read only in initView; when false, the EditText keeps its own key listener and no character
     * filtering is installed.
     */
    private boolean mAllowKeyListener = true;
    /**
     * This flag and mAllowCharacters are read by mKeyListener each time it is queried, so a change
     * applies once the listener is set again.
     */
    private boolean mAllowSpecialCharacters = true;
    private boolean mAllowCharacters = true;
    /**
     * OR-ed into the input class only after setMixedInputType sets mAllowMixedInputType.
     */
    private int mMixedInputType;
    private boolean mAllowMixedInputType = false;
    private boolean mIsErrorStatus = false;
    /**
     * Set only by onRestoreInstanceState; it stays false until a restored state says the field was
     * focused.
     */
    private boolean mIsFocused = false;

    // constructor is overrided for using it in .java file:
    public ClearTextInputView(Context context) {
        super(context);
        // Field initializers have run before this body, so initView finds mKeyListener and
        // mTextWatcher already assigned.
        initView();
    }

    // constructor is overrided for using it in .xml file:
    public ClearTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.ClearTextInputView);
        initAttrValues(typedArr);
    }

    // constructor is overrided for using it in .xml file:
    public ClearTextInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.ClearTextInputView);
        initAttrValues(typedArr);
    }

    // this constructor is used for common text input
    public ClearTextInputView(Context context, boolean allowCommonText) {
        super(context);
        if (allowCommonText) {
            // Cleared before initView, which then skips installing mKeyListener, so the EditText's
            // default key handling stays.
            mAllowKeyListener = false;
        }

        initView();
    }

    // initial setting:
    private void initView() {

        if (null == mParentLayout) {
            // With this view as root, inflate attaches the layout to it and returns this view, so
            // later lookups search its children.
            mParentLayout = LayoutInflater.from(getContext()).inflate(
                    R.layout.common_clear_text_input_layout, this);
        }

        if (null == mInputView) {
            mInputView = (EditText) mParentLayout.findViewById(R.id.common_text_edit);
        }

        if (null == mClearView) {
            mClearView = (ImageButton) findViewById(R.id.common_clear_button);
            // click "Clear button" and "clear" the text in the input area:
            mClearView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires mTextWatcher, so the listener hears the clear.
                    mInputView.setText("");
                    mInputView.requestFocus();
                }
            });
        }

        // The EditText saves no state of its own; its text is restored only from this view's
        // Bundle.
        mInputView.setSaveEnabled(false);
        mInputView
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength > 0
                        ? mMaxLength
                        : DEFAULT_MAX_LENGTH) });

        if (mAllowKeyListener) {
            mInputView.setKeyListener(mKeyListener);
        }
        mInputView.addTextChangedListener(mTextWatcher);
        mInputView.setTextColor(Color.BLACK);
    }

    // initial the text input view out XML with attributes
    private void initAttrValues(TypedArray typedArr) {
        mInputView.setTextColor(typedArr.getColor(R.styleable.ClearTextInputView_android_textColor,
                Color.BLACK));
        mInputView.setText(typedArr.getString(R.styleable.ClearTextInputView_android_text));
        // Without an inputType attribute, the current type is kept.
        mInputView.setInputType(typedArr.getInt(R.styleable.ClearTextInputView_android_inputType,
                mInputView.getInputType()));
        // Replaces the length filter from initView; without a maxLength attribute the limit is 50.
        mInputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(typedArr.getInt(
                R.styleable.ClearTextInputView_android_maxLength, DEFAULT_MAX_LENGTH)) });

        // allow characters
        mAllowCharacters = typedArr.getBoolean(R.styleable.ClearTextInputView_allowCharacters,
                true);
        // setInputType above replaced the key listener, which is what applies allowCharacters.
        mInputView.setKeyListener(mKeyListener);

        typedArr.recycle();

    }

    // set watch to watch the text changing:
    public void setTextChangeWatcher(TextWatcher watcher) {
        // Adds to mTextWatcher rather than replacing it; both are called on each edit.
        mInputView.addTextChangedListener(watcher);
    }

    // set default value
    public void setDefaultValue(String value) {
        mInputView.setText(null == value ? "" : value);
    }

    // set max length:
    public void setMaxLength(int length) {
        // Zero or negative lengths are ignored and the old limit stays; setFilters replaces every
        // earlier filter, including one set from XML.
        if (length > 0) {
            mMaxLength = length;
            mInputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength > 0
                    ? mMaxLength
                    : DEFAULT_MAX_LENGTH) });
        }
    }

    // get max length setting:
    public int getMaxLength() {
        return mMaxLength;
    }

    // get input data
    public String getText() {
        return mInputView.getText().toString().trim();
    }

    public String getAllText() {
        return mInputView.getText().toString();
    }

    // set default data:
    public void setText(String value) {
        mInputView.setText(value);
    }

    // only set "allow characters" and "allow numbers(not include '.', '_' ,'-', 'space')",
    // or "allow characters" and "allow numbers(include '.', '_' ,'-', 'space')":

    public void setAllowCharacters(boolean allow) {
        mAllowCharacters = allow;
        // With a mixed type set, setInputType is used, which also swaps the key listener;
        // otherwise setRawInputType changes only the keyboard class. Either way mKeyListener is
        // set again last. Example: after setMixedInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS),
        // setAllowCharacters(true) gives TYPE_TEXT_FLAG_CAP_WORDS | TYPE_CLASS_TEXT.
        if (allow) {
            if (mAllowMixedInputType) {
                mInputView.setInputType(mMixedInputType | InputType.TYPE_CLASS_TEXT);
            } else {
                mInputView.setRawInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            if (mAllowMixedInputType) {
                mInputView.setInputType(mMixedInputType | InputType.TYPE_CLASS_NUMBER);
            } else {
                mInputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            }

        }
        mInputView.setKeyListener(mKeyListener);
    }

    public void setAllowSpecialCharacters(boolean allow) {

        mAllowSpecialCharacters = allow;
        mInputView.setKeyListener(mKeyListener);
    }

    public void setAllowCommonText(boolean allow) {
        // Changes only the input class, like setAllowCharacters, but leaves mAllowCharacters alone
        // and does not set mKeyListener again; with a mixed type, setInputType installs the
        // platform key listener in its place.
        if (allow) {
            if (mAllowMixedInputType) {
                mInputView.setInputType(mMixedInputType | InputType.TYPE_CLASS_TEXT);
            } else {
                mInputView.setRawInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            if (mAllowMixedInputType) {
                mInputView.setInputType(mMixedInputType | InputType.TYPE_CLASS_NUMBER);
            } else {
                mInputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            }

        }
    }

    public void setTextChangedListener(ITextChangedListener listener) {
        if (null != listener) {
            // mTextWatcher, added once in initView, calls the latest listener on each edit.
            mTextChangedListener = listener;
        }
    }

    // set mixed input type:
    public void setMixedInputType(int inputType) {
        // Only stored here; it takes effect at the next setAllowCharacters or setAllowCommonText
        // call and in mKeyListener's input type.
        mMixedInputType = inputType;
        mAllowMixedInputType = true;
    }

    // set input type:
    public void setInputType(int inputType) {
        mInputView.setInputType(inputType);
    }

    // gain input type:
    public int getInputType() {
        return mInputView.getInputType();
    }

    public void setCursorPosition(int position) {
        // position must lie between 0 and the current text length.
        mInputView.setSelection(position);
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // The parent's own state is nested in the Bundle, so onRestoreInstanceState can hand it
        // back to RelativeLayout.
        bundle.putParcelable(KEY_PARENT_STATE, super.onSaveInstanceState());
        bundle.putString(KEY_INPUT_TEXT, mInputView.getText().toString());
        bundle.putBoolean(KEY_IS_FOCUSED, mInputView.isFocused());

        // Save current error status
        bundle.putBoolean(KEY_ERROR_STATUS, mIsErrorStatus);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle myState = (Bundle) state;
            // The parent state goes back first, then the text, the focus and the error flag.
            super.onRestoreInstanceState(myState.getParcelable(KEY_PARENT_STATE));
            
            // Restore the inputting text
            String strInputText = myState.getString(KEY_INPUT_TEXT);
            mInputView.setText(strInputText);
            
            // Restore whether the control is focused or not
            if (myState.getBoolean(KEY_IS_FOCUSED, false)) {
                mInputView.requestFocus();
                mIsFocused = true;
            } else {
                mIsFocused = false;
            }

            // Restore the error status
            mIsErrorStatus = myState.getBoolean(KEY_ERROR_STATUS);
            setInputViewBackground();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Switches between the normal and the error background; the flag is also saved with the
     * instance state.
     */
    public void setStatus(boolean isError) {
        mIsErrorStatus = isError;
        setInputViewBackground();
    }

    private void setInputViewBackground() {
        int bgResId = mIsErrorStatus ? R.drawable.common_clear_text_error_bkg
                : R.drawable.common_clear_text_bkg;
        mInputView.setBackgroundResource(bgResId);
    }

    /**
     * limit the characters that the users can input
     */
    private KeyListener mKeyListener = new NumberKeyListener() {

        @Override
        public int getInputType() {

            // Input class reported to the EditText: text when characters are allowed and phone
            // otherwise, OR-ed with the mixed type if one is set. Example: a mixed type of 0 with
            // characters off gives TYPE_CLASS_PHONE.
            if (mAllowCharacters) {
                return mAllowMixedInputType ? mMixedInputType | InputType.TYPE_CLASS_TEXT
                        : InputType.TYPE_CLASS_TEXT;
            } else {
                return mAllowMixedInputType ? (mMixedInputType | InputType.TYPE_CLASS_PHONE)
                        : InputType.TYPE_CLASS_PHONE;
            }

        }

        @Override
        protected char[] getAcceptedChars() {
            // Digits only by default; allowing characters adds letters, space, '-', '_' and '.'.
            // The later check wins: when special characters are off the set is letters and digits,
            // even with mAllowCharacters false.
            String str = "1234567890";
            if (mAllowCharacters) {
                // allow characters and allow special characters--".", "-", "_", " "
                str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ -_.1234567890";
            }
            if (!mAllowSpecialCharacters) {
                // allow characters and not allow special characters :
                // just like Last Name, First Name
                str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
            }
            return str.toCharArray();

        }

    };

    /**
     * Installed once in initView; beforeTextChanged and afterTextChanged are ignored, so the
     * listener sees only the changed text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The listener is notified on every change as the text is edited.
            if (mTextChangedListener != null) {
                mTextChangedListener.onTextChanged(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing
        }
   };
   
   /**
    * Reports the focus restored from saved state, not the live focus of the EditText.
    */
   public boolean isRequestFocused() {
       return mIsFocused;
   }
}
