/*
 * Combines a text box with emoji input, a voice recorder, a playback area, optional image upload
 * and a paint-board dialog into one reply editor. initViews inflates the layout, reads styled
 * attributes and wires listeners on each child, pointing the recorder's popups at root_view.
 * setRecordInfo and setAudioInfo load text and audio state and decide which parts show, and
 * getText, getAudioId and getAudioLen read it back. Drawings from the paint board go into the text
 * at the cursor through insertText. The delete button clears the stored audio after confirmation.
 */
package selnotia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.net.android.widget.PaintBoardDialog;
import com.net.android.widget.PaintBoardLayout;

import selnotia.imgtext.EmojiParser;
import selnotia.imgtext.TextImageParser;
import selnotia.koudaits.R;
import selnotia.koudaits.StyleableAttrs;
import selnotia.log.Logger;

public class AudioTextRecord extends LinearLayout 
	implements PaintBoardLayout.PaintBoardListener{

	public static String tag = "AudioTextRecord-TAG";
	
	/**
	 * Bundle for setInitInfo. The four-argument constructor leaves title and audioUrl null and
	 * audioLength 0, and the no-argument one keeps showAudio true and alwaysShowPlayArea false.
	 */
	public static class InitInfo{
		public String title = null;
		public String audioUrl = null;
		public String recordKey = null;
		public String recordScope = null;
		public long audioLength = 0;
		public boolean alwaysShowPlayArea = false;
		public boolean showAudio = true;
		
		public InitInfo(){
			
		}
		
		public InitInfo(String recordKey, String recordScope, boolean showAudio, boolean alwaysShowPlayArea){
			this.recordKey =recordKey;
			this.recordScope = recordScope;
			this.alwaysShowPlayArea = alwaysShowPlayArea;
			this.showAudio = showAudio;
		}
	}
	
	EditText textInput = null;
	View textArea = null;
	AudioRecordLayout audioRecord = null;
	AudioPlayLayout audioPlay = null;
	EmojiInputLayout emojiInput = null;
	EmojiParser dataHelper = null;
	ImageUploadWidget imageUpload = null;
	PaintBoardDialog dialog = null;

	View paintBoardButton = null;
	View delButton = null;
	View audioPlayArea = null;
	
	Context context = null;
	String text = null;
	long audioLen;
	String audioId = null;
	
	String recordKey = null;
	String recordScope = null;
	
	boolean showAudio = true;
	boolean alwaysShowPlayArea = false;
	boolean expandOnFocus = false;
	boolean focusAfterDelete = false;
	
	int maxLines = 6;
	int minLines = 2;
	
	CSShareLayout.PortalInfoProvider shareListener = null;
	
	public AudioTextRecord(Context context) {
		super(context);
		initViews(context, null);
	}
	
	public AudioTextRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }
	
	/**
	 * focusAfterDelete is read by the delete dialog; the provider is stored in shareListener.
	 */
	public  void setShareListener(boolean focusAfterDelete, CSShareLayout.PortalInfoProvider listener){
		this.focusAfterDelete = focusAfterDelete;
		shareListener = listener;
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden recorder takes no space.
	 */
	public void setRecordVisiable(boolean visible){
		if(visible){
			audioRecord.setVisibility(View.VISIBLE);
		}else{
			audioRecord.setVisibility(View.GONE);
		}
	}
	
	public void setRecordInfo(String text, long audioLen, String audioId, 
			String recordKey, String recordScope, boolean showAudio, boolean alwaysShowPlayArea)
	{
		this.recordKey = recordKey;
		this.recordScope = recordScope;
		
		// A null URL makes the recorder use its default upload address, so this call also discards
		// any URL set earlier by setRecordUploadUrl.
		audioRecord.setRecordParams(this.recordKey, this.recordScope, null);
		
		this.showAudio = showAudio;
		this.alwaysShowPlayArea = alwaysShowPlayArea;
		
		// showAudio toggles the emoji input, text area and paint button together; the recorder's
		// own visibility is left as it is.
		if(showAudio){
			emojiInput.setVisibility(View.VISIBLE);
			textArea.setVisibility(View.VISIBLE);
			if(paintBoardButton != null){
				paintBoardButton.setVisibility(View.VISIBLE);
			}
		}else{
			emojiInput.setVisibility(View.GONE);
			textArea.setVisibility(View.GONE);
			if(paintBoardButton != null){
				paintBoardButton.setVisibility(View.GONE);
			}
		}
		
		// Text, audio id and length are applied last, after alwaysShowPlayArea is stored, since
		// setAudioInfo reads it.
		setAudioInfo(text, audioId, audioLen);
	}
	
	public void setInitInfo(InitInfo info){
		// title goes in as the text and audioUrl as the audio id.
		setRecordInfo(info.title, info.audioLength, info.audioUrl, 
				info.recordKey, info.recordScope, info.showAudio, info.alwaysShowPlayArea);
	}

	public void setAudioInfo(String text, String audioId, long audioLen){
		this.audioId = audioId;
		this.audioLen = audioLen;
		
		this.text = text;
		
		// Null text becomes empty, so textInput is never given null here.
		this.text = this.text  == null ? "" : this.text;
		
		textInput.setText(this.text);
		audioPlay.setAudio(this.audioId, this.audioLen);
		// The play area is shown when the audio is valid, or always when alwaysShowPlayArea is set.
		if(audioPlay.isAudioValid() || alwaysShowPlayArea){
			audioPlayArea.setVisibility(View.VISIBLE);
		}else{
			audioPlayArea.setVisibility(View.GONE);
		}
	}
	
	public AudioPlayLayout getAudioPlay() {
		return this.audioPlay;
	}
	
	/**
	 * A sub-reply carries no voice, so the recorder is hidden; images come back to activity.
	 */
	public void setSubReply(boolean subReply, Activity activity) {
		setRecordVisiable(!subReply);
		setActivity(activity);
	}
	
	public void setAudioPlayListener(AudioPlayLayout.AudioPlayListener li) {
		// The listener is assigned straight to the child's field.
		audioPlay.listener = li;
	}
	
	class DelClickListener implements View.OnClickListener{
		AudioTextRecord parent = null;
		public DelClickListener(AudioTextRecord parent){
			this.parent = parent;
		}

		@Override
		public void onClick(View v) {
			
			// The dialog is built on the context saved in initViews, and parent is this same
			// layout, passed in by initViews.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("语音已录制，是否删除该录音？")
			 .setPositiveButton("是", new Dialog.OnClickListener(){
				 @Override
				 public void onClick(DialogInterface di, int which) {
					 // Clears text, audio id and length, keeping key, scope, showAudio and alwaysShowPlayArea.
					 setRecordInfo(null, 0, null, parent.recordKey, parent.recordScope,
							 parent.showAudio, parent.alwaysShowPlayArea);

					 // With focusAfterDelete set, focus moves to this layout after deletion.
					 if(parent.focusAfterDelete){
						 parent.requestFocus();
					 }

					 di.dismiss();
				 }
			 })
			 .setNegativeButton("否", new Dialog.OnClickListener(){

				@Override
				public void onClick(DialogInterface di, int which) {
					di.dismiss();
				}
				 
			 });
			builder.create().show();
		}
		
	}

	@Override
	public void onPaintResult(boolean bFlag, String msg) {
		if(bFlag){
			// The drawing result msg is wrapped in an image tag and padded with a space on each
			// side, so it stays apart from neighbouring text. A failed result is only logged.
			insertText(" " + TextImageParser.wrapImgTag(msg) + " ");
		}else{
			Logger.log(tag, "bFlag:" + bFlag + " msg:" + msg);
		}
	}

	void initViews(Context context, AttributeSet attrs) {
		
		this.context = context;

		dataHelper = new EmojiParser(context);

		// The layout is inflated before any findViewById below. The attributes are read before
		// textInput is looked up, so expandOnFocus is known when it gets its listener.
		LayoutInflater.from(context).inflate(R.layout.audio_text_record, this, true);
		
		if(attrs != null){
			TypedArray typedArray = 
					context.obtainStyledAttributes(attrs, StyleableAttrs.Styleables.audioTextRecordAttrs);
			
			// expandOnFocus is only read when attrs are given. Without attrs it stays false, so no focus
			// listener is added. Indices 0..2 are expandOnFocus, maxLines and minLines, defaulting to
			// true, 6 and 2.
			expandOnFocus = typedArray.getBoolean(0, true);
			
			maxLines = typedArray.getInt(1, this.maxLines);
			
			minLines = typedArray.getInt(2, this.minLines);
			
			typedArray.recycle();
		}
		
		textInput = (EditText)findViewById(R.id.text);
		
		textArea = findViewById(R.id.textArea);
		
		if(expandOnFocus){
			textInput.setOnFocusChangeListener(new TextFocusListener(this));
		}
		
		audioRecord = (AudioRecordLayout)findViewById(R.id.audio_record);
		audioPlay = (AudioPlayLayout)findViewById(R.id.audio_play);
		emojiInput = (EmojiInputLayout)findViewById(R.id.emoji_input);
		imageUpload = (ImageUploadWidget)findViewById(R.id.img_upload);
		
		// Image upload stays hidden until setActivity gives it an activity.
		imageUpload.setVisibility(View.GONE);
		
		delButton = findViewById(R.id.del);
		audioPlayArea = findViewById(R.id.audio_play_area);
		
		// audio_play_area may be absent from the layout; when present it starts hidden until
		// setAudioInfo decides.
		if(audioPlayArea != null){
			audioPlayArea.setVisibility(View.GONE);
		}
		
		delButton.setOnClickListener(new DelClickListener(this));
		
		View rootView = findViewById(R.id.root_view);
		
		// Recorder popups center on the whole compound view rather than on the recorder alone.
		audioRecord.setAnchorView(rootView);
		// recordKey and recordScope are still null here; setRecordInfo passes the real values
		// later.
		audioRecord.setRecordParams(recordKey, recordScope, null);
		
		audioRecord.setListener(new AudioRecordListener(this));
		
		emojiInput.setListener(new EmojiInputListener(this));
		
		imageUpload.setListener(new ImageUploadListener(this));
		
		paintBoardButton = findViewById(R.id.paint_board_btn);
		if(paintBoardButton != null){
			paintBoardButton.setOnClickListener(new PaintBoardClickListener(this));
		}

	}
	
	void showPaintBoard(){
		
		// A new dialog is made on each call, with this layout as its listener so onPaintResult
		// gets the drawing.
		dialog = PaintBoardDialog.create(context);
		dialog.setListener(this);

		dialog.setOnKeyListener(new DialogKeyListener(this));
		
		dialog.show();
	}
	
	void insertText(String text){
		
		if(text == null)
			return;
		
		int index = textInput.getSelectionStart();
		
		Editable editable = textInput.getEditableText();

		// A cursor that is unset (negative) or at the end appends; otherwise the text goes in at
		// the cursor. E.g. with "abc" and the cursor at 1, inserting "XY" gives "aXYbc".
		if(index < 0 || index >= editable.length()){
			editable.append(text);
		}else{
			editable.insert(index, text);
		}

		// The field is set again to its own content, so the cursor is placed explicitly just
		// below.
		textInput.setText(textInput.getText());
		
		// The new cursor is the end of the text when there was no cursor, otherwise the old index
		// plus the inserted length. In the example that is 1 + 2 = 3, just after "XY".
		index = index < 0 ? textInput.getText().length() : index + text.length();
		
		if(textInput.getText() != null){
			// The cursor ends just after the insertion.
			textInput.setSelection(index);
		}

	}
	
	public void setActivity(Activity activity){
		imageUpload.setInitInfo(activity);
		imageUpload.setVisibility(View.VISIBLE);
	}
	
	public ImageUploadWidget getImgUploadWidget(){
		return imageUpload;
	}
	
	public void setRecordUploadUrl(String url){
		audioRecord.setRecordParams(recordKey, recordScope, url);
	}
	
	/**
	 * Reads the live field content and caches it in text, so edits typed since setText are
	 * included.
	 */
	public String getText() {
		this.text = textInput.getText().toString();
		return this.text;
	}
	
	public void setText(String text) {
		this.text = text;
		this.text = this.text  == null ? "" : this.text;
		textInput.setText(this.text);
	}

	/**
	 * Returns the id stored by setAudioInfo; typing in the text box does not change it.
	 */
	public String getAudioId() {
		return audioId;
	}
	
	public long getAudioLen() {
		return audioLen;
	}
}
