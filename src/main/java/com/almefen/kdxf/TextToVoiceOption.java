/*
 * Carries the settings for one text-to-speech request: text, voice name, speed, volume and
 * background-sound flag. VoiceProces.ReadOut and ReadOut2 read these public fields directly. The
 * constructor fills defaults first, so a caller only needs the text. The numeric setters replace
 * out-of-range input with the default instead of clamping it.
 */
package com.almefen.kdxf;

public class TextToVoiceOption 
{
	//需要朗读到内容
	public String mSourceText;	

	//默认发音人。
	public String mRole;
	
	//语速。取值范围0~100，默认50。
	public int mSpeed;
	
	//音量。取值范围0~100，默认50。
	public int mVolume;
	
	//背景音。取值说明：0 无背景音，1 有背景音，默认为0。
	public String mBackgroundMusic;
	
	public TextToVoiceOption(String aSourceText)
	{
		mRole = "xiaoyan";
		mSpeed = 50;
		mVolume = 50;
		mBackgroundMusic = "0";
		mSourceText = aSourceText;
	}
	
	/**
	 * true selects "xiaoyu"; false restores "xiaoyan", the constructor default.
	 */
	public void setmRole(boolean aIsMan)
	{
		if (aIsMan)
		{
			mRole = "xiaoyu"; 
		}
		else
		{
			mRole = "xiaoyan"; 
		}
	}
	
	public void setmRole_sichuan()
	{
		mRole = "vixr"; 
	}
	
	public void setmRole_yueyu()
	{
		mRole = "vixm"; 
	}
	
	public void setmRole_dongbei()
	{
		mRole = "vixyun"; 
	}
	
	public void setmRole_henan()
	{
		mRole = "vixk"; 
	}
	
	public void setmRole_hunan()
	{
		mRole = "vixqa"; 
	}
	
	public void setmRole_shanxi()
	{
		mRole = "vixying"; 
	}
	
	public void setmRole_taiwan()
	{
		mRole = "vixl"; 
	}
	
	/**
	 * Any value outside 0 to 100 resets to 50 rather than the nearest bound, so setmSpeed(120)
	 * gives 50, not 100; setmVolume behaves the same.
	 */
	public void setmSpeed(int mSpeed) 
	{
		if (mSpeed >= 0 && mSpeed <= 100)
		{
			this.mSpeed = mSpeed;
		}
		else
		{
			this.mSpeed = 50;
		}
	}
	
	public void setmVolume(int aVolume) 
	{
		if (aVolume >= 0 && aVolume <= 100)
		{
			this.mVolume = aVolume;
		}
		else
		{
			this.mVolume = 50;
		}
	}
	
	/**
	 * Only the sign matters: any id above zero stores the string "1", and zero or a negative id
	 * stores "0".
	 */
	public void setmBackgroundMusic(int mBackgroundMusicId) 
	{
		if (mBackgroundMusicId > 0)
		{
			this.mBackgroundMusic = "1";
		}
		else
		{
			this.mBackgroundMusic = "0";
		}
	}
	
	public void setmSourceText(String mSourceText) 
	{
		this.mSourceText = mSourceText;
	}
}
