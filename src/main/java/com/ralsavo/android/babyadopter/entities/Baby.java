/*
 * Holds one baby's data as a plain mutable entity: its id, name, type, gender, sitting flag and
 * five Android resource ids for its drawable, description, list animation, mask layout and naked
 * layout. The no-argument constructor sets neutral defaults, while the full constructor passes
 * every argument through the matching setter. No setter checks ranges or null, so whatever a
 * caller passes, including a null name or gender, is stored and returned unchanged.
 */
package com.ralsavo.android.babyadopter.entities;

public class Baby {
	
	private int id;
	private String name;
	/**
	 * The type is stored as the int value of a BabyType rather than the enum itself, so getType
	 * returns that int and callers compare it against BabyType values.
	 */
	private int type;
	private BabyGender gender;
	private boolean isSitting;
	/**
	 * All five resource id fields default to 0, which Android never assigns to a real resource, so
	 * 0 here means the resource is not set.
	 */
	private int nakedDrawableResourceId;
	private int descriptionResourceId;
	private int animationInBabyListResourceId;
	private int maskLayoutResourceId;
	private int babyNakedLayoutResourceId;
	
	public Baby() {
		id = 0;
		name = "";
		type = BabyType.None.getValue();
		gender = BabyGender.None;
		isSitting = false;
		nakedDrawableResourceId = 0;
		descriptionResourceId = 0;
		animationInBabyListResourceId = 0;
		maskLayoutResourceId = 0;
		babyNakedLayoutResourceId = 0;
	}
	
	/**
	 * The parameter names are shorter than the field names, but their order matches the setter
	 * calls below one to one, so arguments must be passed in exactly this order.
	 */
	public Baby(int id, String name, int type, BabyGender gender, boolean isSitting, 
						int nakedDrawableResourceId, int descriptionResId, int animationInBabyListResId, int maskLayoutResId, int babyNakedLayoutResId)
	{
		// Assigning through the setters means this constructor stores exactly what each setter
		// would store.
		this.setId(id);
		this.setName(name);
		this.setType(type);
		this.setGender(gender);
		this.setIsSitting(isSitting);
		this.setNakedDrawableResourceId(nakedDrawableResourceId);
		this.setDescriptionResourceId(descriptionResId);
		this.setAnimationInBabyListResourceId(animationInBabyListResId);
		this.setMaskLayoutResourceId(maskLayoutResId);
		this.setBabyNakedLayoutResourceId(babyNakedLayoutResId);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setGender(BabyGender gender) {
		this.gender = gender;
	}

	public BabyGender getGender() {
		return gender;
	}

	public void setIsSitting(boolean isSitting) {
		this.isSitting = isSitting;
	}

	public boolean getIsSitting() {
		return isSitting;
	}
	
	public void setNakedDrawableResourceId(int nakedDrawableResourceId) {
		this.nakedDrawableResourceId = nakedDrawableResourceId;
	}
	
	public int getNakedDrawableResourceId() {
		return nakedDrawableResourceId;
	}

	public void setDescriptionResourceId(int descriptionResourceId) {
		this.descriptionResourceId = descriptionResourceId;
	}
	
	public int getDescriptionResourceId() {
		return descriptionResourceId;
	}
	
	public void setAnimationInBabyListResourceId(int animationInBabyListResourceId) {
		this.animationInBabyListResourceId = animationInBabyListResourceId;
	}
	
	public int getAnimationInBabyListResourceId() {
		return animationInBabyListResourceId;
	}
	
	public void setMaskLayoutResourceId(int maskLayoutResourceId) {
		this.maskLayoutResourceId = maskLayoutResourceId;
	}
	
	public int getMaskLayoutResourceId() {
		return maskLayoutResourceId;
	}
	
	public void setBabyNakedLayoutResourceId(int babyNakedLayoutResourceId) {
		this.babyNakedLayoutResourceId = babyNakedLayoutResourceId;
	}
	
	public int getBabyNakedLayoutResourceId() {
		return babyNakedLayoutResourceId;
	}
}
