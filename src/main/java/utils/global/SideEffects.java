/*
 * Read-only pair of a side-effect id and its text, with a column enum naming both.
 */
package utils.global;

public class SideEffects
{
	public enum eSideEffectsColumns
	{
		EffectId, SideEffect;
	}

	private int		mEffectId;
	private String	mSideEffect;

	public SideEffects(int effectId, String sideEffect)
	{
		mEffectId = effectId;
		mSideEffect = sideEffect;
	}

	public int getEffectId()
	{
		return mEffectId;
	}

	public String getSideEffect()
	{
		return mSideEffect;
	}

}
