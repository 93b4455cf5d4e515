package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.Bean;
import cz.drabevex.mvc.bean.Binder;
import cz.drabevex.mvc.bean.EntryBean;
import cz.drabevex.mvc.bean.TextBean;
import cz.drabevex.mvc.bean.core.BeanWithId;
import cz.drabevex.mvc.bean.core.EditableBean;
import cz.drabevex.mvc.bean.core.ShrinkableBean;
import cz.drabevex.mvc.bean.core.SimpleBean;
import cz.drabevex.mvc.components.FormView;
import cz.drabevex.mvc.components.NestedViewElement;
import cz.drabevex.mvc.components.actions.ActionElement;
import cz.drabevex.mvc.components.actions.BackAction;
import cz.drabevex.mvc.components.actions.ClearAction;
import cz.drabevex.mvc.components.actions.CopyAction;
import cz.drabevex.mvc.components.actions.DeleteAction;
import cz.drabevex.mvc.components.actions.EditAction;
import cz.drabevex.mvc.components.actions.GoUpAction;
import cz.drabevex.mvc.components.actions.GroupActionElement;
import cz.drabevex.mvc.components.actions.NewAction;
import cz.drabevex.mvc.components.actions.NewEntryAction;
import cz.drabevex.mvc.components.actions.NextAction;
import cz.drabevex.mvc.components.actions.PrevAction;
import cz.drabevex.mvc.components.actions.RemoteActionElement;
import cz.drabevex.mvc.components.actions.SaveAction;
import cz.drabevex.mvc.components.actions.SaveAndUpAction;
import cz.drabevex.mvc.components.actions.SubmitAction;
import cz.drabevex.mvc.components.actions.ViewAction;
import cz.drabevex.mvc.components.form.BeanTableElement;
import cz.drabevex.mvc.components.form.CheckboxElement;
import cz.drabevex.mvc.components.form.CurrencyElement;
import cz.drabevex.mvc.components.form.DateElement;
import cz.drabevex.mvc.components.form.DateTimeElement;
import cz.drabevex.mvc.components.form.EmailElement;
import cz.drabevex.mvc.components.form.EntryTableElement;
import cz.drabevex.mvc.components.form.EntryTableGridElement;
import cz.drabevex.mvc.components.form.EnumTableElement;
import cz.drabevex.mvc.components.form.EnumerationElement;
import cz.drabevex.mvc.components.form.FileUploadElement;
import cz.drabevex.mvc.components.form.FlagsElement;
import cz.drabevex.mvc.components.form.IdElement;
import cz.drabevex.mvc.components.form.LinkElement;
import cz.drabevex.mvc.components.form.NumberElement;
import cz.drabevex.mvc.components.form.PasswordElement;
import cz.drabevex.mvc.components.form.PopupElement;
import cz.drabevex.mvc.components.form.PopupWinElement;
import cz.drabevex.mvc.components.form.RadioElement;
import cz.drabevex.mvc.components.form.RadioGroupElement;
import cz.drabevex.mvc.components.form.SectionElement;
import cz.drabevex.mvc.components.form.SelectElement;
import cz.drabevex.mvc.components.form.SliderElement;
import cz.drabevex.mvc.components.form.TabElement;
import cz.drabevex.mvc.components.form.TabGroupElement;
import cz.drabevex.mvc.components.form.TextElement;
import cz.drabevex.mvc.components.form.TextareaElement;
import cz.drabevex.mvc.components.form.TimeElement;
import cz.drabevex.mvc.components.grid.CheckboxActionColumn;
import cz.drabevex.mvc.components.grid.DeleteRowColumn;
import cz.drabevex.mvc.components.grid.DummyColumn;
import cz.drabevex.mvc.components.grid.EditRowColumn;
import cz.drabevex.mvc.components.grid.HiddenColumn;
import cz.drabevex.mvc.dwr.util.PageUtil;
import cz.drabevex.mvc.enums.EnumLabel;
import cz.drabevex.mvc.interfaces.Action;
import cz.drabevex.mvc.interfaces.BaseBeanService;
import cz.drabevex.mvc.interfaces.BeanAction;
import cz.drabevex.mvc.interfaces.BeanCallback;
import cz.drabevex.mvc.interfaces.BeanContextApi;
import cz.drabevex.mvc.interfaces.Component;
import cz.drabevex.mvc.messages.Message;
import cz.drabevex.mvc.messages.Messages;
import cz.drabevex.mvc.messages.PropertyBindError;
import cz.drabevex.mvc.messages.SuccessMessage;
import cz.drabevex.mvc.messages.WarningMessage;
import cz.drabevex.mvc.upload.OutputStreamListener;
import cz.drabevex.mvc.upload.UploadInfo;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.util.JavaBeansUtil;
import cz.drabevex.mvc.util.NumberUtils;
import cz.drabevex.mvc.validation.BeanValidator;
import cz.drabevex.mvc.validation.BeanValidatorCallback;
import cz.drabevex.mvc.validation.FieldValidator;
import cz.drabevex.mvc.validation.MetadataDrivenBeanValidator;
import cz.drabevex.mvc.validation.MetadataDrivenFieldValidator;
import cz.drabevex.mvc.validation.annotations.NotRequiredIfFieldValidator;
import cz.drabevex.mvc.validation.annotations.RequiredIfFieldValidator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.Browser;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.annotations.RemoteMethod;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Base bean context operations.
 *
 * @param <B> bean type
 * @param <BS> bean service type
 * @param <PK> bean id type
 */
public abstract class BaseBeanContext<B extends SimpleBean, BS extends BaseBeanService<B,PK>,PK extends Comparable<PK>> 
	extends PageContext<B,BS,PK> implements BeanContextApi<B> {

	/** Application logger */
	private final Logger log = LoggerFactory.getLogger(BaseBeanContext.class);
	
	// current bean object
	protected B bean;
	
	/** 
	 * Bean validator is used for batch validation of all bean properties.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected BeanValidator<B> beanValidator = (BeanValidator) new MetadataDrivenBeanValidator();
	
    /** 
     * Field validator is used for validation of one property during inline form editation.
     */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected FieldValidator<B> fieldValidator = (FieldValidator) new MetadataDrivenFieldValidator();
	
	/**
	 * Callbacks.
	 */
	protected Map<String,Component> callbacks = Collections.emptyMap();
	
	/**
	 * Bean dirty flag (for warning at page unload).
	 */
	protected boolean dirty = false;
	
	/**
	 * Render mode.
	 */
	protected int render = -1;
	
	/**
	 * Dependant contexts - parent.
	 */
	protected List<String> parentContexts = Collections.emptyList();
	
	/**
	 * Dependant contexts - child.
	 */
	protected List<String> childContexts = Collections.emptyList();

	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public final void setRender(int render) {
		int oldRender = this.render;
		this.render = render;

		// The hook runs after the field is updated, so render already holds the new mode and the
		// old one is available only from the argument.
		onChangeRenderMode(oldRender);
	}
	
	/**
	 * Is called when render mode is changed.
	 * @param oldRenderMode old render mode
	 */
	protected void onChangeRenderMode(int oldRenderMode) {}
	
	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public final Object getProperty(String property) {
		try {
			if (log.isDebugEnabled()) {
				// With debug enabled, Binder.get runs twice: once for the log and once for the
				// result.
				log.debug("bean." + property + " == '" + Binder.get(bean, property) + "'");
			}
			return Binder.get(bean, property);
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public final void setProperty(String property, String value) {
		if (log.isDebugEnabled()) {
			log.debug("bean." + property + " = '" + value + "'");
		}
		try {
			// remove "before save" messages
			messages.removeNonFieldMessages();
			// remove old field errors
			messages.removeFieldMessages(property);
			// remove errors of fields with requiredIf / notRequiredIf declaration that reference to this property
			for (Message m : messages.getErrors()) {
				// Errors on other fields whose requiredIf or notRequiredIf condition names this
				// property are dropped, since a new value here can change whether those fields are
				// required.
				if (m instanceof PropertyBindError) {
					String validatedProperty = ((PropertyBindError)m).getProperty();
					RequiredIfFieldValidator requiredValidator = Binder.requiredIfValidator(bean, validatedProperty);
					if (requiredValidator != null && property.equals(requiredValidator.property())) {
						messages.removeFieldMessages(validatedProperty);
					} else {
						NotRequiredIfFieldValidator notRequiredValidator = Binder.notRequiredIfValidator(bean, validatedProperty);
						if (notRequiredValidator != null && property.equals(notRequiredValidator.property())) {
							messages.removeFieldMessages(validatedProperty);
						}
					}
				}
            }
			// validate property
			messages.add(fieldValidator.validate(bean, property, value));
			// validate property with form callback if needed
			processValidationCallbacks(property);
			// if there are no field errors, set property value and process callbacks
			if (!messages.hasFieldErrors(property)) {
				// The value is written only when no field error remains for this property. A
				// rejected value leaves the bean unchanged, and only messages are shown.
				Binder.set(bean, property, value);
				updateDirty();
				// if callback processed, render bean
				if (processPropertyCallbacks(property)) {
					showBean();
				} else {
					showMessages();
				}
			} else {
				// show property error messages
				showMessages();
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("rawtypes")
	@RemoteMethod
	public void setEnumListProperty(String property, List value) {
		try {
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);
			processValidationCallbacks(property);
			// Unlike setProperty, no field validator runs here; only validation callbacks can
			// reject the list.
			if (!messages.hasFieldErrors(property)) {
				Binder.set(bean, property, value);
				if (processPropertyCallbacks(property)) {
					showBean();
				} else {
					showMessages();
				}
				updateDirty();
			} else {
				showMessages();
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void populate(B b) {
		try {
			// This sets the bean and clears the dirty flag only. contextMap and initBeanAfterLoad
			// are not run here.
			bean = b;
			resetDirty();
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@RemoteMethod
	public final Object addEntryRow(String property) {
		try {
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);
			// run validation callbacks
			processValidationCallbacks(property);
			// Any error on the page, not only one on this property, blocks adding the row. Null is
			// returned in that case; otherwise the new row is returned.
			if (!messages.hasErrors()) {
				// get entry type from reflection
				Type type = Binder.type(bean, property);
				// get list
				List<? super Object> list = (List<? super Object>)Binder.get(bean, property);
				// get list entry type
				Class entryClazz = Binder.listEntryType(type);
				// create new entry instance
				Object row  = createBeanInstance(entryClazz);
				list.add(row);
				if (processPropertyCallbacks(property)) {
					showBean();
				} else {
					showMessages();
				}
				updateDirty();
				return row;
			}
			showMessages();
			return null;
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@RemoteMethod
	public final Object addEntryTableRow(String property, int rowNum) {
		try {
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);
			processValidationCallbacks(property);
			if (!messages.hasErrors()) {
				List<? super Object> list = (List<? super Object>)Binder.get(bean, property);
				Object row = Binder.get(bean, property+"Template");
				// "poradi" is stored 1-based as text: rowNum 0 gives "1", rowNum 4 gives "5". The
				// template is then validated under the name property+"Template", so its errors
				// attach to the template's fields.
				Binder.set(row, "poradi", Integer.toString(rowNum+1));
				((BeanValidator<Object>)(BeanValidator<?>)beanValidator).validateBean(property+"Template", row, messages);
				// Validation errors on the template block the write, and the list keeps its old
				// contents.
				if (!messages.hasErrors()) {
					// A rowNum at or past the end of the list appends the row. A smaller rowNum
					// replaces the row at that position.
					if (rowNum >= list.size()) {
						list.add(row);
					} else {
						list.set(rowNum, row);
					}
					if (processPropertyCallbacks(property)) {
						showBean();
					} else {
						showMessages();
					}
					updateDirty();
					return row;
				} else {
					showMessages();
					return null;
				}
			}
			showMessages();
			return null;
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public final void populateEntryTableRow(String property, int rowNum) {
		try {
			List<?> list = (List<?>)Binder.get(bean, property);
			
			Object row = list.get(rowNum);
			
			// get entry type from reflection
			Type type = Binder.type(bean, property);
			
			// get list entry type
			Class<?> entryClazz = Binder.listEntryType(type);
			
			// create new entry instance
			Object template  = createBeanInstance(entryClazz);
			// The template is a new instance filled from the row, so the object bound as template
			// is not the row held in the list.
			Binder.copyBeanProperties(row, template);
			Binder.set(bean, property+"Template", template);
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public final Object clearEntryTableForm(String property) {
		try {
			// get entry type from reflection
			Type type = Binder.type(bean, property);
			
			// get list entry type
			Class<?> entryClazz = Binder.listEntryType(type);
			
			// create new entry instance
			Object template  = createBeanInstance(entryClazz);
			// Replacing the template with a fresh instance resets the entry form, and that new
			// template is returned to the caller.
			Binder.set(bean, property+"Template", template);
			return template;
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@RemoteMethod
	public final void addEnumEntryRow(String property, String value) {
		try {
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);
			processValidationCallbacks(property);
			if (!messages.hasErrors()) {
				// get entry type from reflection
				Type type = Binder.type(bean, property);
				// get list
				List<? super Object> list = (List<? super Object>)Binder.get(bean, property);
				Class clazz = Binder.listEntryType(type);
				// Enum.valueOf throws IllegalArgumentException for an unknown name. An entry type
				// that is neither enum, TextBean nor Bean adds nothing, but property callbacks and
				// the dirty flag still run.
				if (Enum.class.isAssignableFrom(clazz)) {
					list.add(Enum.valueOf(clazz, value));
				} else if (TextBean.class.isAssignableFrom(clazz)) {
					list.add(new TextBean(value));
				} else if (Bean.class.isAssignableFrom(clazz)) {
					// id is passed to the constructor
					Bean newEntry = (Bean) createBeanInstance(clazz, value);
					list.add(newEntry);
				}
				if (processPropertyCallbacks(property)) {
					showBean();
				} else {
					showMessages();
				}
				updateDirty();
			} else {
				showMessages();
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@RemoteMethod
	public final void addBeanTableRow(String property, String module, String id) {
		try {
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);
			processValidationCallbacks(property);
			if (!messages.hasErrors()) {
				// get entry type from reflection
				Type type = Binder.type(bean, property);
				// get list
				List<? super Object> list = (List<? super Object>)Binder.get(bean, property);
				Class entryClazz = Binder.listEntryType(type);
				// Only BeanWithId entry types are added. For others the list is unchanged, yet
				// callbacks and updateDirty still run.
				if (BeanWithId.class.isAssignableFrom(entryClazz)) {
					Object newEntry = createBeanInstance(entryClazz, module, id);
					addOrReplaceEntry(list, newEntry);
				}
				if (processPropertyCallbacks(property)) {
					showBean();
				} else {
					showMessages();
				}
				updateDirty();
			} else {
				showMessages();
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * Adds or replaces new entry to list. Entry is replaced if exists any with same id.
	 * @param list list to add or replace
	 * @param newEntry new entry to add or replace
	 */
	@SuppressWarnings("unchecked")
	private void addOrReplaceEntry(List<? super Object> list, Object newEntry) {
		for (int i = 0; i < list.size(); i++) {
			Object entry = list.get(i);
			// Entries are matched by id through NumberUtils.isSame, and only the first match is
			// replaced. Every list element and the new entry must be a BeanWithId, otherwise the
			// cast throws ClassCastException.
			if (NumberUtils.isSame(((BeanWithId<Comparable<?>>)entry).getId(), ((BeanWithId<Comparable<?>>)newEntry).getId())) {
				list.set(i, newEntry);
				return;
			}
		}
		list.add(newEntry);
	}

	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public final void deleteEntryRow(String property, int rowNum) {
		try {
			messages.removeNonFieldMessages();
			messages.removeFieldMessages(property);
			Object template = Binder.get(bean, property+"Template");
			// The template's id is cleared on every row deletion, whichever row was removed.
			if (template instanceof EntryBean) {
				((EntryBean<?>)template).setId(null);
			}
			List<?> list = (List<?>)Binder.get(bean, property);
			// rowNum is an int, so this is List.remove(int) and deletes by position. An
			// out-of-range value throws and is passed to dispatchError.
			list.remove(rowNum);
			if (processPropertyCallbacks(property)) {
				showBean();
			} else {
				showMessages();
			}
			updateDirty();
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public void loadBean(String id) {
		try {
			PK pk = resolveId(id);
			// A non-empty id always reloads the bean and clears messages. An empty id creates a
			// bean only when none is loaded yet; otherwise the current bean is kept and rendered
			// again.
			if (JavaBeansUtil.isNotEmpty(pk)) {
				messages.clear();
				// load bean from source
				createBeanFromId(pk);
				// initialize bean context for dependencies
				initBeanContextAfterLoad();
				// initialize bean with filter values
				initBeanAfterLoad();
			} else {
				if (bean == null) {
					log.warn("loadBean: bean == null");
					messages.clear();
					// load bean from source
					loadBeanWithoutId();
					// initialize bean context for dependencies
					initBeanContextAfterLoad();
					// initialize bean with filter values
					initBeanAfterLoad();
				}
			}
			// Covers both a service get() that found nothing and a create() that returned null.
			if (bean == null) {
				log.error("Cannot create bean instance");
				messages.add(new WarningMessage("warning.bean.not.found"));
				showMessages();
			} else {
				// resetDirty runs last, so the loaded bean starts clean on both the server and the
				// browser side.
				chooseRenderMode();
				showBean();
				resetDirty();
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public void loadNextBean() {} // defined in specific bean context

	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public void loadPrevBean() {} // defined in specific bean context
	
	/**
	 * Override this method to choose render mode with condition.
	 */
	protected void chooseRenderMode() {
		// The default sets edit mode (1) after every load and every successful action.
		render = 1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public void createBean() {
		// The action's result is ignored here. The dirty flag is reset even when the action failed
		// validation or timed out on its lock.
		invokeAction(newAction.actionName, null);
		try {
			resetDirty();
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public void saveBean() {
		// Unlike createBean, dirty is reset only when invokeAction returns true. That includes an
		// action whose process() returned false.
		if (invokeAction(saveAction.actionName, null)) {
			resetDirty();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public void copyBean() {
		if (invokeAction(copyAction.actionName, null)) {
			resetDirty();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@RemoteMethod
	public void deleteBean() {
		if (invokeAction(deleteAction.actionName, null)) {
			resetDirty();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@RemoteMethod
	public final boolean invokeAction(String actionName, String[] params) {
		// This check sits outside the try, so a null name reaches the caller as
		// IllegalArgumentException and does not go through dispatchError.
		if (actionName == null) {
			throw new IllegalArgumentException("action name is required");
		}
		try {
			// lock synchronized actions
			Lock lock = getActionLock(actionName);
			// The wait is bounded by synchronizationTimeout in milliseconds. If the lock is not
			// obtained, false is returned before the inner try, so unlock is never called on a
			// lock this call does not hold.
			if (lock != null && !lock.tryLock(synchronizationTimeout, TimeUnit.MILLISECONDS)) {
				return false;
			}
			try {
				// All page messages are cleared before the action validates, including field
				// errors left from earlier inline edits, so only this action's results are shown
				// afterwards.
				if (log.isDebugEnabled()) {
					log.debug("invoke action: " + actionName);
				}
				// has bean action?
				Action action = actions.get(actionName);
				// clear page messages
				messages.clear();
				// if action implements bean validator, invoke validation
				if (action instanceof BeanValidatorCallback) {
					if (log.isDebugEnabled()) {
						log.debug("action implements validator");
					}
					@SuppressWarnings("rawtypes")
					BeanValidatorCallback<B> validator = (BeanValidatorCallback)action;
					messages.add(validator.validate(this, bean));
				}
				// process action only when page does not have any validation errors
				if (!messages.hasErrors() && action instanceof BeanAction) {
					if (log.isDebugEnabled()) {
						log.debug("process action: " + actionName);
					}
					// Returns true whether or not process() reports a change. False comes only
					// from a lock timeout, from validation errors, or from an action name that
					// does not map to a BeanAction.
					BeanAction<B> beanAction = (BeanAction<B>)action;
					if (beanAction.process(this, bean, params, messages)) {
						// render bean and messages if action set render mode
						chooseRenderMode();
						showBean();
						return true;
					} else {
						// render only messages if bean has been already updated
						showMessages();
						return true;
					}
				}
				// render messages
				showMessages();
				return false;
			} finally {
				if (lock != null) {
					lock.unlock();
				}
			}
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void create(HttpServletRequest request, String page) {
		super.create(request, page);
		
		// get parameter from request
		PK beanId = getBeanIdFromRequest();

		// With an id in the request, the bean is loaded through the service; otherwise
		// loadBeanWithoutId builds one and can read the request. Parent beans are put into
		// contextMap before initBeanAfterLoad, so field initialization can read them.
		if (JavaBeansUtil.isNotEmpty(beanId)) {
			// load bean
			if (log.isDebugEnabled()) {
				log.debug("[" + request.getAttribute("__pageContextId__") + "] create: beanId=" + beanId);
			}
			createBeanFromId(beanId);
		} else {
			loadBeanWithoutId(request);
		}
		
		// initialize context with parent beans
		initBeanContextAfterLoad();
		
		// initialize bean fields
		initBeanAfterLoad(request);
	}
	
	/**
	 * Uploads file for bean property.
	 * @param property bean property name
	 * @param file uploaded file reference
	 */
	@RemoteMethod
	public void uploadFile(String property, MultipartFile file) {
		try {
			// pri novem uploadu chci smazat vysledky predchoziho (napr. chyby)
			messages.removeNonFieldMessages();
			if (log.isDebugEnabled()) {
				if (file != null) {
					log.debug("upload: " + property + ", file=" + file.getOriginalFilename());
				} else {
					log.debug("upload: " + property + ", file==null");
				}
			}
			// This only stores the file and shows messages. The dirty flag and property callbacks
			// run in getUploadInfo once the upload is reported done.
			Binder.set(bean, property, file);
			showMessages();
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	@RemoteMethod
	public UploadInfo getUploadInfo(String property) {
		try {
			HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
			String suffix = property;
			// A session attribute without the property suffix takes precedence over the
			// per-property one. When the upload is done, both the info and listener attributes are
			// cleared, and then the dirty flag and property callbacks are processed.
			if (req.getSession().getAttribute("UPLOAD_INFO_") != null) {
				suffix = "";
			}
			UploadInfo uploadInfo = (UploadInfo)req.getSession().getAttribute("UPLOAD_INFO_"+suffix);
			if (uploadInfo != null) {
				if (uploadInfo.isDone()) {
					req.getSession().setAttribute("UPLOAD_INFO_"+suffix, null);
					req.getSession().setAttribute("PROGRESS_LISTENER_"+suffix, null);
					updateDirty();
					// if callback processed, render bean
					if (processPropertyCallbacks(property)) {
						showBean();
					} else {
						showMessages();
					}
				}
			} else {
				// With no upload info in the session, an empty UploadInfo is returned instead of
				// null.
				uploadInfo = new UploadInfo();
			}
			return uploadInfo;
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * Cancels upload.
	 * 
	 * @param property property name
	 */
	@RemoteMethod
	public void cancelUpload(String property) {
		HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
		String suffix = property;
		// Same suffix rule as getUploadInfo: the unsuffixed listener wins when present. Errors
		// here are not passed to dispatchError.
		if (req.getSession().getAttribute("PROGRESS_LISTENER_") != null) {
			suffix = "";
		}
		OutputStreamListener listener = (OutputStreamListener)req.getSession().getAttribute("PROGRESS_LISTENER_"+suffix);
        if (listener != null) {
    		listener.abort();
        }
	}
	
	/**
	 * Returns autocomplete name list. 
	 * Use special format "property#query" for properties with dynamic choicelist.
	 * 
	 * @param query query
	 * @return autocomplete choices 
	 */
	@Override
	@RemoteMethod
	public List<String> autocomplete(String query) {
		try {
			String property = null;
			String autocompQuery = query;
			if (StringUtils.isNotBlank(query)) {
				// Only the first '#' splits. "city#Pra" gives property "city" and query "Pra", and
				// "a#b#c" gives "a" and "b#c". Without '#', or with a blank query, property stays
				// null and the query is passed on unchanged.
				int propertyDelim = query.indexOf('#');
				if (propertyDelim != -1) {
					property = query.substring(0, propertyDelim);
					autocompQuery = query.substring(propertyDelim + 1);
				}
			}
			List<String> result = CollectionUtils.newList();
			getAutocompleteChoices(autocompQuery, property, result);
			return result;
		} catch (Throwable e) {
			throw dispatchError(e);
		}
	}
	
	/**
	 * Returns autocomplete name list. 
	 * Overrides this method to specify own autocomplete property choices and list (e.g. remote query to service).
	 * 
	 * @param query autocomplete query (without "property#" prefix)
	 * @param property property name given before '#' (only for dynamic load from choicelist)
	 * @param result pass result list for autocomplete choices
	 */
	protected void getAutocompleteChoices(String query, String property, List<String> result) {
		for (EnumLabel label : getFilteredEnumLabels(property, query)) {
			result.add(label.getLabelText());
		}			
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public B getBean() {
		return bean;
	}
	
	/**
	 * Invokes validator for current bean.
	 * 
	 * @return page messages
	 */
	public Messages invokeValidator() {
		// setBeanValidator can set the validator to null, which makes this throw
		// IllegalStateException. The validateBean hook adds to the same Messages that are
		// returned.
		if (beanValidator != null) {
			Messages msgs = beanValidator.validate(this, bean);
			validateBean(msgs);
			return msgs;
		}
		throw new IllegalStateException("Bean has not defined validator!");
	}

	/**
	 * Override this method for simplier bean validation handling.
	 * @param msgs message list
	 */
	protected void validateBean(Messages msgs) {}
	
	/**
	 * Calls create method of dependant bean service.
	 */
	public void invokeCreateMethod() {
		bean = beanService.create();
		// initialize context with parent beans
		initBeanContextAfterLoad();
		// initialize bean fields
		initBeanAfterLoad();
	}
	
	/**
	 * Calls load method of dependant bean service.
	 */
	@SuppressWarnings("unchecked")
	public void invokeLoadMethod() {
		// A loaded, non-empty bean that has an id is reloaded from the service. Anything else,
		// including a null bean, gets a new one from loadBeanWithoutId.
		if (bean != null && bean.notEmpty()) {
			if (bean instanceof BeanWithId) {
				createBeanFromId(((BeanWithId<PK>)bean).getId());
			} else {
				loadBeanWithoutId();
			}
		} else {
			loadBeanWithoutId();
		}
		// initialize context with parent beans
		initBeanContextAfterLoad();
		// initialize bean fields
		initBeanAfterLoad();
	}
	
	/**
	 * Calls bean service delete method.
	 */
	public void invokeDeleteMethod() {}
	
	/**
	 * Calls dependant bean service save method.
	 */
	public void invokeSaveMethod() {}

	/**
	 * Adds bean save success message.
	 */
	public void addSaveSuccessMessage() {
		messages.add(new SuccessMessage("message.bean.saved"));
	}

	/**
	 * Calls copy method of dependant bean service.
	 */
	public void invokeCopyMethod() {
		// The copy replaces the current bean, but contextMap and initBeanAfterLoad are not run,
		// unlike in invokeCreateMethod.
		bean = beanService.copy(bean);
	}

	/**
	 * Creates bean from id string. Service get method is called.
	 * 
	 * @param id passed bean id string parameter
	 */
	protected void createBeanFromPK(String id) {
		createBeanFromId(resolveId(id));
	}
	
	/**
	 * Creates bean with id. Service get method is called.
	 * 
	 * @param id passed bean id parameter
	 */
	protected void createBeanFromId(PK id) {
		bean = beanService.get(id);
	}

	/**
	 * Loads bean without id. 
	 * Create method of dependant bean service is called.
	 */
	private final void loadBeanWithoutId() {
		// Outside a DWR call, WebContextFactory.get() is null, so overrides of
		// loadBeanWithoutId(HttpServletRequest) must accept a null request.
		if (WebContextFactory.get() != null) {
			loadBeanWithoutId(WebContextFactory.get().getHttpServletRequest());
		} else {
			loadBeanWithoutId(null);
		}
	}
	
	/**
	 * Loads bean without id. 
	 * Create method of dependant bean service is called.
	 * 
	 * @param request 
	 */
	protected void loadBeanWithoutId(HttpServletRequest request) {
		// invoke create method
		bean = beanService.create();
	}

	/**
	 * Initialize bean after load.
	 */
	final void initBeanAfterLoad() {
		// As with loadBeanWithoutId, overrides of initBeanAfterLoad(HttpServletRequest) receive
		// null outside a DWR call.
		if (WebContextFactory.get() != null) {
			initBeanAfterLoad(WebContextFactory.get().getHttpServletRequest());
		} else {
			initBeanAfterLoad(null);
		}		
	}
	
	/**
	 * Initialize bean after load.
	 * 
	 * @param request 
	 */
	protected void initBeanAfterLoad(HttpServletRequest request) {}
	
	/**
	 * Initializes context map with current and parent beans after load.
	 */
	protected void initBeanContextAfterLoad() {
		// initialize bean context for dependencies
		if (bean != null) {
			// The current bean is registered under getModule() before any parents. A null bean or
			// a null parent leaves any earlier contextMap entry for that module as it was.
			contextMap.put(getModule(), bean);
		}
		for (String parentModule : parentContexts) {
			Object parentBean = loadBeanByModule(parentModule);
			if (parentBean != null) {
				contextMap.put(parentModule, parentBean);
			}
		}
		
	}
	
	/**
	 * Invokes recursively all callbacks in property path.
	 * 
	 * @param property property path
	 */
	protected boolean processPropertyCallbacks(String property) {
		boolean result = false;
		String nestedProperty = null;
		// split nested fragments
		String[] propertyFragments = property.split("[.]");
		// Each prefix of the path is looked up with its index collapsed to "[]", outer level
		// first. "items[2].price" checks "items[]" and then "items[].price", so a callback on a
		// list fires for edits inside any of its rows.
		for (int i=0; i < propertyFragments.length; i++) {
			// replace index sign for array property
			if (propertyFragments[i].contains("[")) {
				propertyFragments[i] = propertyFragments[i].substring(0, propertyFragments[i].indexOf("[")) + "[]";
			}
			// rebuild property without index sign
			if (nestedProperty != null) {
				nestedProperty = nestedProperty + "." + propertyFragments[i];
			} else {
				nestedProperty = propertyFragments[i];
			}
			// check property name
			Component callback = callbacks.get(nestedProperty);
			// process bean callback
			if (callback instanceof BeanCallback<?>) {
				@SuppressWarnings("rawtypes")
				BeanCallback<B> beanCallback = (BeanCallback)callback;
				// process() is called before the ||, so every matching callback runs even after an
				// earlier one returned true. The result is true if any of them asked for a full
				// re-render.
				result = beanCallback.process(this, bean, messages) || result;
			} else if (callback instanceof BeanAction<?>) {
				// process bean action
				@SuppressWarnings("rawtypes")
				BeanAction<B> beanAction = (BeanAction)callback;
				result = beanAction.process(this, bean, null, messages) || result;
			}
		}
		return result;
	}

	/**
	 * Processes all validation callbacks for nested property path.
	 * 
	 * @param property property path
	 */
	protected void processValidationCallbacks(String property) {
		String nestedProperty = null;
		// split nested fragments
		String[] propertyFragments = property.split("[.]");
		// Uses the same prefix keys as processPropertyCallbacks. "items[2].price" runs the
		// validators registered for "items[]" and then "items[].price", and adds their messages to
		// the page.
		for (int i=0; i < propertyFragments.length; i++) {
			// replace index sign for array property
			if (propertyFragments[i].contains("[")) {
				propertyFragments[i] = propertyFragments[i].substring(0, propertyFragments[i].indexOf("[")) + "[]";
			}
			// rebuild property without index sign
			if (nestedProperty != null) {
				nestedProperty = nestedProperty + "." + propertyFragments[i];
			} else {
				nestedProperty = propertyFragments[i];
			}
			// check property name
			Component callback = callbacks.get(nestedProperty);
			// process bean callback
			if (callback instanceof BeanValidatorCallback<?>) {
				@SuppressWarnings("rawtypes")
				BeanValidatorCallback<B> beanCallback = (BeanValidatorCallback)callback;
				messages.add(beanCallback.validate(this, bean));
			}
		}
	}
	
	/**
	 * Utility method - render model with current bean.
	 */
	protected void showBean() {
		Set<String> shrinkFilter = getShrinkFilter();
		// always keep navLabel in shrunk bean
		if (shrinkFilter != null) {
			// The set returned by getShrinkFilter is modified here, so it must be mutable. A null
			// filter skips shrinking entirely.
			shrinkFilter.add("navLabel");
			if (bean instanceof ShrinkableBean) {
				((ShrinkableBean<?>) bean).filter(shrinkFilter);
			}
		}
		// browser callback
		Browser.withSession(WebContextFactory.get().getScriptSession().getId(), new Runnable() {
			public void run() {
				// Render 1 is edit mode, and fields returned by checkFieldRights are hidden. Every
				// other value, including the initial -1, renders through PageUtil.showBean.
				if (render == 1) {
					PageUtil.editBean(pageName, bean);
					// hide fields without rights
					List<String> disabledFields = checkFieldRights();  
					if (!disabledFields.isEmpty()) {
						PageUtil.hideFields(pageName, disabledFields);
					}
				} else {
					PageUtil.showBean(pageName, bean);
				}
			}
		});
		// display messages
		showMessages();
	}
	
	/**
	 * Override to set disabled fields.
	 * @return field name list
	 */
	protected List<String> checkFieldRights() {
		return Collections.emptyList();
	}
	
	/**
	 * Updates dirty flag.
	 */
	public void updateDirty() {
		if (bean instanceof EditableBean) {
			((EditableBean)bean).touch();
		}
		// The browser call is sent only on the clean-to-dirty transition, so the unload
		// confirmation is attached once. touch() still runs on every change.
		if (!dirty) {
			Browser.withSession(WebContextFactory.get().getScriptSession().getId(), new Runnable() {
				public void run() {
					// callbeck v browseru pri zmene form, pripoji funkci pro onbeforeunload
					PageUtil.addPageCall(pageName, ".view.updateDirty", getLocalizedMessage("confirm.formUnload"));
                }
			});
			dirty = true;
		}
	}
	
	/**
	 * Reset dirty flag.
	 */
	public void resetDirty() {
		if (bean instanceof EditableBean) {
			((EditableBean)bean).untouch();
		}
		// Mirrors updateDirty. The browser is told only when the flag was set, while untouch()
		// always runs.
		if (dirty) {
			Browser.withSession(WebContextFactory.get().getScriptSession().getId(), new Runnable() {
				public void run() {
					PageUtil.addPageCall(pageName, ".view.resetDirty");
                }
			});
			dirty = false;
		}
	}
	
	/**
	 * Returns model from pageContext. 
	 * If pageContext contains a form element, return the form view as root. 
	 * Usefull for components (sections, popups, etc.)
	 * 
	 * @param context servlet context
	 * @param model model name
	 * @return model root
	 */
	@Override
	protected Element getModel(ServletContext context, String model) throws IOException, DocumentException {
		Element root = super.getModel(context, model);
		if (root.element("form") != null) {
			return root.element("form");
		} else {
			return root;
		}
	}
	
	/**
	 * Injected bean callback references for every parameter in path.
	 * 
	 * @param cb callback map
	 */
	public void setCallbacks(Map<String, Component> cb) {
		callbacks = cb;
	}

	/**
	 * Injected bean validator reference.
	 * @param beanValidator bean validator
	 */
	public void setBeanValidator(BeanValidator<B> beanValidator) {
		this.beanValidator = beanValidator;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getModule() {
		// "InvoiceBeanContext" gives "Invoice". The name is cut at the first "BeanContext". Class
		// names without that ending throw, including anonymous subclasses, whose simple name is
		// empty.
		String classname = getClass().getSimpleName();
		if (classname.endsWith("BeanContext")) {
			return classname.substring(0, classname.indexOf("BeanContext"));
		} else {
			throw new IllegalStateException("Unsupported bean context class name!");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Collection<Component> defaultComponents() {
		return defaultFormComponents;
	}
	
	/**
	 * Action for new bean creation.
	 */
	protected static final ActionElement newAction = new NewAction();

	/**
	 * Action for copy bean creation.
	 */
	protected static final ActionElement copyAction = new CopyAction();
	
	/**
	 * Action for bean save.
	 */
	protected static final ActionElement saveAction = new SaveAction();
	
	/**
	 * Delete action.
	 */
	protected static final ActionElement deleteAction = new DeleteAction();
	
	/** default tags used by all descendants */ 
	private static final Collection<Component> defaultFormComponents;
	
	/** 
	 * Static initializer. 
	 */
	static {
		// provided assembled form components
		defaultFormComponents = CollectionUtils.newList();
		defaultFormComponents.add(new FormView());
		defaultFormComponents.add(new TextElement());
		defaultFormComponents.add(new TextareaElement());
		defaultFormComponents.add(new EmailElement());
		defaultFormComponents.add(new IdElement());
		defaultFormComponents.add(new NumberElement());
		defaultFormComponents.add(new CurrencyElement());
		defaultFormComponents.add(new CheckboxElement());
		defaultFormComponents.add(new DateElement());
		defaultFormComponents.add(new DateTimeElement());
		defaultFormComponents.add(new TimeElement());
		defaultFormComponents.add(new PasswordElement());
		defaultFormComponents.add(new PopupElement());
		defaultFormComponents.add(new PopupWinElement());
		defaultFormComponents.add(new SelectElement());
		defaultFormComponents.add(new RadioElement());
		defaultFormComponents.add(new RadioGroupElement());
		defaultFormComponents.add(new EnumTableElement());
		defaultFormComponents.add(new EntryTableElement());
		defaultFormComponents.add(new EntryTableGridElement());
		defaultFormComponents.add(new BeanTableElement());
		defaultFormComponents.add(new FileUploadElement());
		defaultFormComponents.add(new LinkElement());
		defaultFormComponents.add(new SliderElement());
		defaultFormComponents.add(new FlagsElement());
		defaultFormComponents.add(new DeleteRowColumn());
		defaultFormComponents.add(new EditRowColumn());
		defaultFormComponents.add(new CheckboxActionColumn());
		defaultFormComponents.add(new DummyColumn());
		defaultFormComponents.add(new HiddenColumn());
		defaultFormComponents.add(new NestedViewElement());
		defaultFormComponents.add(new SectionElement());
		defaultFormComponents.add(new EnumerationElement());
		defaultFormComponents.add(new TabElement());
		defaultFormComponents.add(new TabGroupElement());
		defaultFormComponents.add(new EditAction());
		defaultFormComponents.add(new NewEntryAction());
		defaultFormComponents.add(new ViewAction());
		defaultFormComponents.add(new ClearAction());
		defaultFormComponents.add(new NextAction());
		defaultFormComponents.add(new PrevAction());
		defaultFormComponents.add(new SubmitAction());
		defaultFormComponents.add(new SaveAndUpAction());
		defaultFormComponents.add(new GoUpAction());
		defaultFormComponents.add(new BackAction());
		// These four are static instances shared by every context. createBean, saveBean, copyBean
		// and deleteBean invoke them through their actionName.
		defaultFormComponents.add(newAction);
		defaultFormComponents.add(copyAction);
		defaultFormComponents.add(saveAction);
		defaultFormComponents.add(deleteAction);
		defaultFormComponents.add(new RemoteActionElement());
		defaultFormComponents.add(new GroupActionElement());
	}

	public List<String> getParentContexts() {
		return parentContexts;
	}

	public void setParentContexts(List<String> parentContexts) {
		this.parentContexts = parentContexts;
	}

	public List<String> getChildContexts() {
		return childContexts;
	}

	public void setChildContexts(List<String> childContexts) {
		this.childContexts = childContexts;
	}
	
	/**
	 * Returns parent bean id.
	 * @param module module to search
	 * @return parent bean id or null
	 */
	@SuppressWarnings("unchecked")
	protected <CPK extends Comparable<CPK>> CPK getContextBeanId(String module) {
		Object contextBean = contextMap.get(module);
		// Returns null when the module has no context bean or the bean has no id. The cast to CPK
		// is unchecked, so a caller expecting the wrong id type fails only where the value is
		// used.
		if (contextBean instanceof BeanWithId<?>) {
			return (CPK)(((BeanWithId<?>)contextBean).getId());			
		} else {
			return null;
		}
	}
	
	/**
	 * Returns automatic id parameter name for parent bean.
	 * @param module module to search
	 * @return bean id parameter name
	 */
	protected String getContextBeanIdParam(String module) {
		// "Invoice" gives "InvoiceId".
		return module + "Id";
	}
	
	/**
	 * Returns automatic id parameter name for current bean.
	 * @return bean id parameter name
	 */
	protected String getContextBeanIdParam() {
		return getContextBeanIdParam(getModule());
	}
	
}
