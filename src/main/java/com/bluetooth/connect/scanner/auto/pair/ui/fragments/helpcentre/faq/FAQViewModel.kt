/*
 * Builds the fixed list of seven FAQ question and answer pairs from string resources once, when
 * the view model is created. It publishes that list through the faqs LiveData for the FAQ screen
 * to observe.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.fragments.helpcentre.faq

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bluetooth.connect.scanner.auto.pair.ApplicationClass
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.models.FAQModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FAQViewModel : ViewModel() {
    /**
     * Holds no value until the background load posts, so observers get nothing before then.
     */
    val faqs = MutableLiveData<List<FAQModel>>()

    init {
        // Runs on the IO dispatcher inside viewModelScope, so the load is cancelled if the view
        // model is cleared before it finishes.
        viewModelScope.launch(Dispatchers.IO) {
            val faqList = mutableListOf<FAQModel>()

            // The order of the adds fixes the display order, with question 1 first.
            ApplicationClass.INSTANCE.let{
                //1
                faqList.add(FAQModel(it.getString(R.string.faq_question_1), it.getString(R.string.faq_answer_1)))

                //2
                faqList.add(FAQModel(it.getString(R.string.faq_question_2), it.getString(R.string.faq_answer_2)))

                //3
                faqList.add(FAQModel(it.getString(R.string.faq_question_3), it.getString(R.string.faq_answer_3)))

                //4
                faqList.add(FAQModel(it.getString(R.string.faq_question_4), it.getString(R.string.faq_answer_4)))

                //5
                faqList.add(FAQModel(it.getString(R.string.faq_question_5), it.getString(R.string.faq_answer_5)))

                //6
                faqList.add(FAQModel(it.getString(R.string.faq_question_6), it.getString(R.string.faq_answer_6)))

                //7
                faqList.add(FAQModel(it.getString(R.string.faq_question_7), it.getString(R.string.faq_answer_7)))
            }

            // postValue is used because this block runs off the main thread, where
            // LiveData.setValue would throw.
            faqs.postValue(faqList)
        }
    }
}
