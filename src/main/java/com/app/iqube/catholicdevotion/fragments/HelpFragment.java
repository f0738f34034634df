/*
 * Shows a help screen of question headers whose answer texts open and close on tap. onCreateView
 * finds seven header and content TextView pairs in the inflated layout and registers the fragment
 * as each header's click listener. onClick matches the tapped header to its content view and hands
 * that view to toggle_contents, which switches it between visible and gone while playing a slide
 * animation through the two static helpers. The header and content fields are filled only in
 * onCreateView, so onClick and toggle_contents depend on that having run.
 */
package com.app.iqube.catholicdevotion.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.R;

public class HelpFragment extends Fragment implements View.OnClickListener {
	
	private TextView faqGetStartedHeader, faqGetStartedContent,
			             faqLoginHeader, faqLoginContent,
			             faqForgotPasswordHeader, faqForgotPasswordContent,
			             faqPaymentHeader, faqPaymentContent,
			             faqsupportedAtmHeader, faqsupportedAtmContent,
			             faqPayNoAccessHeader, faqPayNoAccessContent,
			             faqOtherEnquiriesHeader, faqOtherenquiriesContent;
	
	
	
	/**
	 * Empty public no-argument constructor, which the framework needs when it recreates the
	 * fragment.
	 */
	public HelpFragment(){
		
	}
	
	public static HelpFragment getInstance(){
		
		HelpFragment fragment = new HelpFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the title on the host activity's platform action bar during onCreate.
		getActivity().getActionBar().setTitle("Help");

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
			// Inflated with attachToRoot false, because the fragment manager adds the returned
			// view to the container itself.
			View rootView = inflater.inflate(R.layout.fragment_help_fragmet, container,
					false);
			
			faqGetStartedHeader = (TextView) rootView.findViewById(R.id.faq_get_started_header);
			faqGetStartedHeader.setOnClickListener(this);
			faqGetStartedContent = (TextView) rootView.findViewById(R.id.faq_get_started_content);
			
			faqLoginHeader = (TextView) rootView.findViewById(R.id.faq_login_header);
			faqLoginHeader.setOnClickListener(this);
			faqLoginContent = (TextView) rootView.findViewById(R.id.faq_login_content);
			
			faqForgotPasswordHeader = (TextView) rootView.findViewById(R.id.faq_forgot_password_header);
			faqForgotPasswordHeader.setOnClickListener(this);
			faqForgotPasswordContent = (TextView) rootView.findViewById(R.id.faq_forgot_password_content);
			
			faqsupportedAtmHeader = (TextView) rootView.findViewById(R.id.faq_currently_supported_atm_header);
			faqsupportedAtmHeader.setOnClickListener(this);
			faqsupportedAtmContent = (TextView) rootView.findViewById(R.id.faq_currently_supported_atm_content);
			
			faqPaymentHeader = (TextView) rootView.findViewById(R.id.faq_payment_header);
			faqPaymentHeader.setOnClickListener(this);
			faqPaymentContent = (TextView) rootView.findViewById(R.id.faq_payment_content);

			faqPayNoAccessHeader = (TextView) rootView.findViewById(R.id.faq_pay_no_access_header);
			faqPayNoAccessHeader.setOnClickListener(this);
			faqPayNoAccessContent = (TextView) rootView.findViewById(R.id.faq_pay_no_access_content);
			
			faqOtherEnquiriesHeader = (TextView) rootView.findViewById(R.id.faq_other_enquiries_header);
			faqOtherEnquiriesHeader.setOnClickListener(this);
			faqOtherenquiriesContent = (TextView) rootView.findViewById(R.id.faq_other_enquiries_content);
						
			return rootView;

		}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		
	}

	

	@Override
	public void onDetach() {
		super.onDetach();
	}

	
	@Override
	public void onClick(View v) {
		
		// View does not override equals, so this is an identity check and each branch matches
		// exactly one header field; a click from any other view does nothing.
		if (v.equals(faqGetStartedHeader)) {
			toggle_contents(faqGetStartedContent);
		}
		else if(v.equals(faqLoginHeader)){
			toggle_contents(faqLoginContent);
			
		}
		else if(v.equals(faqForgotPasswordHeader)){
			toggle_contents(faqForgotPasswordContent);
		}
		else if(v.equals(faqPaymentHeader)){
			toggle_contents(faqPaymentContent);
		}
		else if(v.equals(faqsupportedAtmHeader)){
			toggle_contents(faqsupportedAtmContent);
		}
		else if(v.equals(faqPayNoAccessHeader)){
			toggle_contents(faqPayNoAccessContent);
		}
		else if(v.equals(faqOtherEnquiriesHeader)){
			toggle_contents(faqOtherenquiriesContent);
		}

	}
	
	public static void slide_down(Context ctx, View v) {

	    // The animation resource is loaded again on each call; reset and clearAnimation make a
	    // quick second tap restart the slide from its start instead of continuing one that is
	    // still running.
	    Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
	    if (a != null) {
	        a.reset();
	        if (v != null) {
	            v.clearAnimation();
	            v.startAnimation(a);
	        }
	    }
	}

	/**
	 * Mirrors slide_down but uses the slide_up resource; being static, it needs the context passed
	 * in, which here is the host activity.
	 */
	public static void slide_up(Context ctx, View v) {

	    Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);
	    if (a != null) {
	        a.reset();
	        if (v != null) {
	            v.clearAnimation();
	            v.startAnimation(a);
	        }
	    }
	}
	
	
	/**
	 * isShown is true only when the view and all of its ancestors are visible and it is attached,
	 * so a content view that starts hidden opens on the first tap. The animation starts before the
	 * visibility change: a shown answer gets slide_up and then becomes GONE, which also removes
	 * its space from the layout.
	 */
	public void toggle_contents(TextView txt){

	      if(txt.isShown()){
	          slide_up(getActivity(), txt);
	          txt.setVisibility(View.GONE);
	      }else{
	          slide_down(getActivity(),txt);
	          txt.setVisibility(View.VISIBLE);
	      }
	  }


}
