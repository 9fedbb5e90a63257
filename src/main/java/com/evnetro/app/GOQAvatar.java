/*
 * Holds a character's appearance choices as integer indices and turns them into one bitmap by
 * layering PNG textures read from a race-and-gender folder under the app's external "textures"
 * directory. The setters update the indices, and setRace and setGender also recompute that folder,
 * so it always matches the latest race and gender pair. RenderAvatar starts a background task that
 * builds file names from the current indices, draws the layers in a fixed order onto a canvas
 * sized from the body image, and can crop the result. The finished bitmap goes to the registered
 * listener on the UI thread. generateAvatarArrays separately builds labelled option lists whose
 * lengths depend on race and gender.
 */
package com.evnetro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class GOQAvatar implements Serializable {

	/**
	 * Receives the result from onPostExecute; the bitmap is null when any decode, drawing or
	 * cropping step threw.
	 */
	public interface RenderCompleteListener {
		public void onRenderComplete(Bitmap bitmap);
	}
	
	/**
	 * Shown during a render only when prog_dialog_enabled is true; setContext replaces it so it
	 * belongs to the current context.
	 */
	private GOQProgressDialog dialog;
	
	/**
	 * isRendering is set in onPreExecute and cleared in onPostExecute, and RenderAvatar starts no
	 * new task while it is true; isZoomed selects the cropped output.
	 */
	private boolean isRendering = false, isZoomed = false, prog_dialog_enabled = false;

	/**
	 * These indices go straight into texture file names; armor and weapon start at 0, which the
	 * render treats as none and draws underwear or bare hands instead.
	 */
	private int skin = 1, gender = 1, race = 1, hair = 1, hair_color = 1, face = 1, 
				f_hair = 1, ears = 1, body = 1, armor = 0, weapon = 0;
	
	/**
	 * Uptime in milliseconds at render start, used only for the elapsed-time log line.
	 */
	private long render_start_time;
	
	private Context context;
	
	/**
	 * Named "<race>_<gender>", so race 2 with gender 1 resolves to textures/2_1.
	 */
	private File avatar_dir;
	
	private RenderCompleteListener listener = null;
	
	/**
	 * The initial folder uses the default race 1 and gender 1, and it is built from the context
	 * right away.
	 */
	public GOQAvatar(Context c) { 
		
		this.context = c;
		
		this.dialog = new GOQProgressDialog(c);
		
		this.avatar_dir = new File(context.getExternalFilesDir("textures"), String.valueOf(race)+"_"+String.valueOf(gender));
		
	}
	
	public void EnableProgressDialog(boolean state) {
		
		this.prog_dialog_enabled = state;
		
	}
	
	/**
	 * Takes effect on the next render, because doInBackground reads isZoomed only when it runs.
	 */
	public void toggleRenderZoomed() {
		this.isZoomed = !this.isZoomed;
	}
	
	/**
	 * avatar_dir is not rebuilt here, so it keeps the folder resolved through the earlier context.
	 */
	public void setContext(Context c) {
		
		this.context = c;
		
		this.dialog = new GOQProgressDialog(c);
		
	}
	
	public void setSkin(int n) {
		
		this.skin = n;
		
	}
	
	/**
	 * Uses the current race when it rebuilds the folder, so calling setRace and setGender in
	 * either order ends with the folder for both new values.
	 */
	public void setGender(int n) {
		
		this.gender = n;
		
		this.avatar_dir = new File(context.getExternalFilesDir("textures"), String.valueOf(race)+"_"+String.valueOf(gender));
		
	}
	
	public void setRace(int n) {
		
		this.race = n;
		
		this.avatar_dir = new File(context.getExternalFilesDir("textures"), String.valueOf(race)+"_"+String.valueOf(gender));
		
	}
	
	public int getSkin()
	{
		return this.skin;
	}
	
	public int getGender()
	{
		return this.gender;
	}
	
	public int getRace()
	{
		return this.race;
	}
	
	public void setHair(int n) {
		
		this.hair = n;
		
	}
	
	public void setHairColor(int n) {
		
		this.hair_color = n;
		
	}
	
	public void setFace(int n) {
		
		this.face = n;
		
	}
	
	public void setFacialHair(int n) {
		
		this.f_hair = n;
		
	}
	
	public void setEars(int n) {
		
		this.ears = n;
		
	}
	
	public void setBody(int n) {
		
		this.body = n;
		
	}
	
	public void setArmor(int n) {
		
		this.armor = n;
		
	}
	
	public void setWeapon(int n) {
		
		this.weapon = n;
		
	}
	
	public int getHair()
	{
		return this.hair;
	}
	
	public int getHairColor()
	{
		return this.hair_color;
	}
	
	public int getFace()
	{
		return this.face;
	}
	
	public int getFacialHair()
	{
		return this.f_hair;
	}
	
	public int getEars()
	{
		return this.ears;
	}
	
	public int getBody()
	{
		return this.body;
	}
	
	public int getArmor()
	{
		return this.armor;
	}
	
	public int getWeapon()
	{
		return this.weapon;
	}
	
 	/**
 	 * execute runs onPreExecute at once on the calling UI thread, which sets isRendering, so a
 	 * second call made straight after is ignored.
 	 */
 	public void RenderAvatar() {
		
		if(isRendering == false) {
			
			this.render_start_time = SystemClock.uptimeMillis();
			
			CustomLog.d("GOQAvatar -> Rendering avatar...");
			
			// executeOnExecutor is only available from API 11 on
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				new RenderAvatar().execute();
			} else {
				// The thread pool lets this render run alongside other AsyncTasks instead of
				// waiting in the default serial queue.
				new RenderAvatar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
		}
		
	}
	
	/**
	 * Only one listener is kept; a new call replaces the old one, and null turns the callback off.
	 */
	public void setOnRenderCompleteListener(RenderCompleteListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Reads the outer fields directly, so an index changed while doInBackground runs may be picked
	 * up partway through a render.
	 */
	private class RenderAvatar extends AsyncTask<Void, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			
			if(prog_dialog_enabled) {
				// Not cancelable, so the user cannot dismiss the dialog while the render runs.
				dialog.setCancelable(false);
				dialog.show();
			}
			
			isRendering = true;
		
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			
			// Each race branch fills these. f_hair_file is set only for human and dwarf males and
			// stays null otherwise. If race matches no branch, all stay null, the first
			// getAbsolutePath throws, the catch logs it, and the task returns null.
			File body_file = null, hands_file = null, face_file = null, hair_file = null, f_hair_file = null, 
				 ears_file = null, armor_file = null, weapon_file = null, underwear_file = null;
			
			if(race == GOQConstants.PlayerRace.HUMAN) {
				
				if(gender == GOQConstants.PlayerGender.MALE) {
					// For example, f_hair 2, skin 1 and face 3 give f_hair_2_1_3.png; the dwarf
					// name below leaves out the skin index.
					f_hair_file = new File(avatar_dir,"f_hair_"+String.valueOf(f_hair)+"_"+String.valueOf(skin)+"_"+String.valueOf(face)+".png"); 
				} else if(gender == GOQConstants.PlayerGender.FEMALE) {
					
				}
				
				underwear_file = new File(avatar_dir,"underwear.png");
				body_file = new File(avatar_dir,"body_"+String.valueOf(body)+"_"+String.valueOf(skin)+".png"); 
				hands_file = new File(avatar_dir,"hands_"+String.valueOf(skin)+".png"); 
				face_file = new File(avatar_dir,"face_"+String.valueOf(face)+"_"+String.valueOf(skin)+".png"); 
				hair_file = new File(avatar_dir,"hair_"+String.valueOf(hair)+"_"+String.valueOf(hair_color)+".png"); 
				ears_file = new File(avatar_dir,"ears_"+String.valueOf(ears)+"_"+String.valueOf(skin)+".png"); 
				// Armor is keyed by the body index and the weapon by skin, so armor 5 with body 2
				// loads item_5_2.png.
				armor_file = new File(avatar_dir,"item_"+String.valueOf(armor)+"_"+String.valueOf(body)+".png"); 
				weapon_file = new File(avatar_dir,"item_"+String.valueOf(weapon)+"_"+String.valueOf(skin)+".png"); 
				
			} else if(race == GOQConstants.PlayerRace.ELF) {
				
				if(gender == GOQConstants.PlayerGender.MALE) {
					
				} else if(gender == GOQConstants.PlayerGender.FEMALE) {
					
				}
				
				// Elf underwear varies with the body index, whereas humans and dwarves share a
				// single underwear.png.
				underwear_file = new File(avatar_dir,"underwear_"+String.valueOf(body)+".png"); 
				body_file = new File(avatar_dir,"body_"+String.valueOf(body)+"_"+String.valueOf(skin)+".png");
				hands_file = new File(avatar_dir,"hands_"+String.valueOf(skin)+".png");
				face_file = new File(avatar_dir,"face_"+String.valueOf(face)+"_"+String.valueOf(skin)+".png");
				hair_file = new File(avatar_dir,"hair_"+String.valueOf(hair)+"_"+String.valueOf(hair_color)+".png");
				ears_file = new File(avatar_dir,"ears_"+String.valueOf(ears)+"_"+String.valueOf(skin)+".png");
				armor_file = new File(avatar_dir,"item_"+String.valueOf(armor)+"_"+String.valueOf(body)+".png");
				weapon_file = new File(avatar_dir,"item_"+String.valueOf(weapon)+"_"+String.valueOf(skin)+".png");
				
			} else if(race == GOQConstants.PlayerRace.DWARF) {
				
				if(gender == GOQConstants.PlayerGender.MALE) {
					f_hair_file = new File(avatar_dir,"f_hair_"+String.valueOf(f_hair)+"_"+String.valueOf(face)+".png");
				} else if(gender == GOQConstants.PlayerGender.FEMALE) {
					
				}
				
				underwear_file = new File(avatar_dir,"underwear.png");
				body_file = new File(avatar_dir,"body_"+String.valueOf(body)+"_"+String.valueOf(skin)+".png");
				// Dwarf hands also vary with body, as hands_<body>_<skin>.png.
				hands_file = new File(avatar_dir,"hands_"+String.valueOf(body)+"_"+String.valueOf(skin)+".png"); 
				face_file = new File(avatar_dir,"face_"+String.valueOf(face)+"_"+String.valueOf(skin)+".png"); 
				hair_file = new File(avatar_dir,"hair_"+String.valueOf(hair)+"_"+String.valueOf(hair_color)+".png"); 
				ears_file = new File(avatar_dir,"ears_"+String.valueOf(ears)+"_"+String.valueOf(skin)+".png"); 
				armor_file = new File(avatar_dir,"item_"+String.valueOf(armor)+"_"+String.valueOf(body)+".png"); 
				weapon_file = new File(avatar_dir,"item_"+String.valueOf(weapon)+"_"+String.valueOf(skin)+".png"); 

			}
			
			Bitmap b1, b2, b3, b4, b5, b6, b7, canvasTemp = null, new_bitmap = null;
			
			try {
				
				// On releases that honour them, the purgeable and input-shareable flags let the
				// system reclaim decoded pixels. The same 32 KB scratch buffer is reused by every
				// decode in this render.
				BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inDither = false;
	            options.inPurgeable = true;
	            options.inInputShareable = true;
	            options.inTempStorage = new byte[32 * 1024];
				
				// The body image sets the canvas size and pixel config. Every later layer is drawn
				// unscaled at 0,0, so a layer larger than the body is clipped.
				b1 = BitmapFactory.decodeFile(body_file.getAbsolutePath(), options);
				canvasTemp = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), b1.getConfig()); 
	            Canvas canvas = new Canvas(canvasTemp); 
	            canvas.drawBitmap(b1, 0, 0, null); 
	            // Each layer is recycled as soon as it is drawn, which frees its pixels before the
	            // next decode; only canvasTemp holds the composite.
	            b1.recycle();
	            
				// The drawing order sets the stacking: body, ears, face, hair, then underwear or
				// armor, then hands or weapon, and facial hair on top.
				b2 = BitmapFactory.decodeFile(ears_file.getAbsolutePath(), options);
	            canvas.drawBitmap(b2, 0, 0, null);
	            b2.recycle();
	            
	            b3 = BitmapFactory.decodeFile(face_file.getAbsolutePath(), options);
	            canvas.drawBitmap(b3, 0, 0, null);
	            b3.recycle();
	            
	            b4 = BitmapFactory.decodeFile(hair_file.getAbsolutePath(), options);
	            canvas.drawBitmap(b4, 0, 0, null);
	            b4.recycle();
	            
	            if(armor == 0) {
	            	// Armor index 0 means no armor, so the underwear layer is drawn in its place.
	            	b5 = BitmapFactory.decodeFile(underwear_file.getAbsolutePath(), options);
	            } else {
	            	b5 = BitmapFactory.decodeFile(armor_file.getAbsolutePath(), options);
	            }
				canvas.drawBitmap(b5, 0, 0, null);
	            b5.recycle();
	            
	            if(weapon == 0) {
	            	// With weapon index 0 only the hands are drawn; otherwise the weapon image
	            	// takes the place of the hands layer.
	            	b6 = BitmapFactory.decodeFile(hands_file.getAbsolutePath(), options);
	            } else {
	            	b6 = BitmapFactory.decodeFile(weapon_file.getAbsolutePath(), options);
	            }
				canvas.drawBitmap(b6, 0, 0, null);
	            b6.recycle();
	            
	            if(f_hair_file != null) {
		            b7 = BitmapFactory.decodeFile(f_hair_file.getAbsolutePath(), options);
					canvas.drawBitmap(b7, 0, 0, null);
		            b7.recycle();
	            }
	            
	            if(isZoomed) {
	            	// Crops a 250 by 250 square starting at x 120, y 20, so the body image must be
	            	// at least 370 wide and 270 tall, or createBitmap throws and the result is
	            	// null.
	            	new_bitmap = Bitmap.createBitmap(canvasTemp, 120, 20, 250, 250);
	            } else {
	            	new_bitmap = canvasTemp;
	            }
	            
			} catch (Exception e) {
				// Any exception ends the composition, and new_bitmap stays null unless it was
				// already assigned.
				CustomLog.ex(e);
			}

			// Logged even when the render failed, so the time also covers failed attempts.
			CustomLog.d("GOQAvatar -> Rendering complete! Time elapsed: "+String.valueOf(SystemClock.uptimeMillis()-render_start_time)+"ms");
			
			return new_bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap b) {
			super.onPostExecute(b);
			
			// Cleared before the listener runs, so the listener can start another render directly.
			isRendering = false;
			
			// The isShowing check means dismiss is tried only when the dialog was actually shown.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if(listener != null) {
				listener.onRenderComplete(b);
			}
			
		}
		
	}
	
	
	/**
	 * Builds the labels "str 1" to "str length", so ("Hair", 3) gives Hair 1, Hair 2 and Hair 3; a
	 * length of 0 or less gives an empty list.
	 */
	private ArrayList<String> generateAvatarElementArray(String str, int length) {
		
		ArrayList<String> array = new ArrayList<String>();
		
		for(int i=0; i<length; i++) {
			array.add(str+" "+String.valueOf(i+1));
		}
		
		return array;
	}
	
	/**
	 * Returns six lists in a fixed order (hair, hair colour, ears, face, facial hair, body) that
	 * callers must read by position and cast. Facial hair is null except for human and dwarf
	 * males. Hair and face stay null when gender matches no branch, and all six are null for an
	 * unknown race.
	 */
	public Object[] generateAvatarArrays() {
		
		ArrayList<String> hair_array = null, hair_color_array = null, ears_array = null, 
					face_array= null, f_hair_array = null, body_array = null;
		
		String hair = context.getResources().getString(R.string.hair);
		String ears = context.getResources().getString(R.string.ears);
		String face = context.getResources().getString(R.string.face);
		String f_hair = context.getResources().getString(R.string.f_hair);
		
		if(race == GOQConstants.PlayerRace.HUMAN) {
			
			if(gender == GOQConstants.PlayerGender.MALE) {
				
				hair_array = generateAvatarElementArray(hair, 4);
				face_array = generateAvatarElementArray(face, 3);
				f_hair_array = generateAvatarElementArray(f_hair, 6);
				
			} else if(gender == GOQConstants.PlayerGender.FEMALE) {
				
				hair_array = generateAvatarElementArray(hair, 5);
				face_array = generateAvatarElementArray(face, 3);
				
			}
			
			// Every race gets the same three hair colours, in the order blond, dark, red.
			hair_color_array = new ArrayList<String>();
			hair_color_array.add(context.getResources().getString(R.string.blond));
			hair_color_array.add(context.getResources().getString(R.string.dark));
			hair_color_array.add(context.getResources().getString(R.string.red));
			
			ears_array = generateAvatarElementArray(ears, 1);
			
			body_array = new ArrayList<String>();
			body_array.add(context.getResources().getString(R.string.slim));
			body_array.add(context.getResources().getString(R.string.normal));
			body_array.add(context.getResources().getString(R.string.muscular));
			
		} else if(race == GOQConstants.PlayerRace.ELF) {
			
			if(gender == GOQConstants.PlayerGender.MALE) {
				
				hair_array = generateAvatarElementArray(hair, 3);
				face_array = generateAvatarElementArray(face, 4);
				
			} else if(gender == GOQConstants.PlayerGender.FEMALE) {
				
				hair_array = generateAvatarElementArray(hair, 3);
				face_array = generateAvatarElementArray(face, 4);
				
			}
			
			hair_color_array = new ArrayList<String>();
			hair_color_array.add(context.getResources().getString(R.string.blond));
			hair_color_array.add(context.getResources().getString(R.string.dark));
			hair_color_array.add(context.getResources().getString(R.string.red));
			
			// Elves get two ear options; humans and dwarves get one.
			ears_array = generateAvatarElementArray(ears, 2);
			
			body_array = new ArrayList<String>();
			body_array.add(context.getResources().getString(R.string.slim));
			body_array.add(context.getResources().getString(R.string.normal));
			body_array.add(context.getResources().getString(R.string.muscular));
			
		} else if(race == GOQConstants.PlayerRace.DWARF) {
			
			if(gender == GOQConstants.PlayerGender.MALE) {
				
				hair_array = generateAvatarElementArray(hair, 4);
				face_array = generateAvatarElementArray(face, 4);
				f_hair_array = generateAvatarElementArray(f_hair, 9);
				
			} else if(gender == GOQConstants.PlayerGender.FEMALE) {
				
				hair_array = generateAvatarElementArray(hair, 4);
				face_array = generateAvatarElementArray(face, 3);
				
			}
			
			hair_color_array = new ArrayList<String>();
			hair_color_array.add(context.getResources().getString(R.string.blond));
			hair_color_array.add(context.getResources().getString(R.string.dark));
			hair_color_array.add(context.getResources().getString(R.string.red));
			
			ears_array = generateAvatarElementArray(ears, 1);
			
			body_array = new ArrayList<String>();
			// Dwarves get a single body option, normal, while the other races get three.
			body_array.add(context.getResources().getString(R.string.normal));

		}
		
		return new Object[] {hair_array, hair_color_array, ears_array, face_array, f_hair_array, body_array};
	}
		
}
