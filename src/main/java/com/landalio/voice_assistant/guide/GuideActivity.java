/*
 * Shows the guide screen, a MyScrollLayout of pages with a start button, and then hands off to the
 * keyword analysis screen. The layout reports page changes through OnViewChangeListener, and this
 * activity forwards them to setcurrentPoint. The start button calls finish, which is overridden to
 * launch KeyWordsAnalyseActivity before the guide closes.
 */
package com.landalio.voice_assistant.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.utils.MyApp;

public class GuideActivity extends Activity implements OnViewChangeListener,View.OnClickListener {
    private MyScrollLayout mScrollLayout; 
    private Button startBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp)getApplication()).addAppInstance(this);
        initView();
	}
    
	private void initView()
	{
		setContentView(R.layout.activity_guide);
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		startBtn = (Button)findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);
        // Registers for page-change callbacks. This must come after setContentView and the
        // findViewById lookup, or mScrollLayout is still null.
        mScrollLayout.SetOnViewChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.startBtn:
			finish();
			break;
		}
	}

	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}
     
	private void setcurrentPoint(int position){
		
    }
	
	@Override
	public void finish() {
		// Every finish call opens KeyWordsAnalyseActivity first, not only the one from the start
		// button, so leaving the guide always leads into that screen.
		Intent in = new Intent(GuideActivity.this,KeyWordsAnalyseActivity.class);
		startActivity(in);
		super.finish();
	}
}
