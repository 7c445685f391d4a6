-- Dati di prova: una procedura WEBHS sul database stesso, un utente con password e profilo.
-- ${db.driver} e ${db.url} sono sostituiti all'avvio con il driver e la URL del database.
INSERT INTO isas_conf (conf_kproc, conf_key, conf_txt, conf_num) VALUES ('ISASADM', 'CK_PWD_EXPIRED', 'S', 6);
INSERT INTO isas_group (isas_gid, isas_descr) VALUES (1, 'Amministratori');
INSERT INTO isas_group (isas_gid, isas_descr) VALUES (2, 'Operatori');
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (1, 'ADMIN', 'ADMIN', 'Amministratore', SYSDATE);
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (2, 'MROSSI', 'PASSWORD', 'Mario Rossi', SYSDATE);
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (3, 'LBIANCHI', 'PASSWORD', 'Lucia Bianchi', SYSDATE);
INSERT INTO isas_wgroup (isas_uid, isas_gid) VALUES (1, 1);
INSERT INTO isas_wgroup (isas_uid, isas_gid) VALUES (2, 2);
INSERT INTO isas_wgroup (isas_uid, isas_gid) VALUES (3, 2);
INSERT INTO isas_proc (isas_pid, isas_kproc, isas_uid, isas_gid, isas_descr) VALUES (1, 'WEBHS', 1, 1, 'Esami e documenti');
INSERT INTO isas_procuser (isas_pid, isas_uid, isas_gid, isas_umask) VALUES (1, 1, 1, 'RWDRWDR--');
INSERT INTO isas_procuser (isas_pid, isas_uid, isas_gid, isas_umask) VALUES (1, 2, 2, 'RWDR-----');
INSERT INTO isas_procuser (isas_pid, isas_uid, isas_gid, isas_umask) VALUES (1, 3, 2, 'RWDR-----');
INSERT INTO isas_procprof (isas_pid, isas_profid, isas_kfunc, isas_kserv) VALUES (1, 1, 'ACCERTAMENTI', 'LETTURA');
INSERT INTO isas_procprof (isas_pid, isas_profid, isas_kfunc, isas_kserv) VALUES (1, 1, 'ACCERTAMENTI', 'SCRITTURA');
INSERT INTO isas_userprof (isas_pid, isas_uid, isas_profid) VALUES (1, 2, 1);
INSERT INTO isas_userprof (isas_pid, isas_uid, isas_profid) VALUES (1, 3, 1);
INSERT INTO isas_db (isas_dbid, isas_dbtype) VALUES (1, 'ORAX');
INSERT INTO isas_db_jdbc (isas_dbid, isas_driver, isas_url) VALUES (1, '${db.driver}', '${db.url}');
INSERT INTO isas_procdb (isas_pid, isas_dbid, isas_default) VALUES (1, 1, '1');
INSERT INTO chiavi_libere (nome_chiave, val_libero) VALUES ('ISAS_USER', 107);

-- 012 pdfbollettino: bollettino abilitato; il servizio PDF e' su questa macchina (stand-in in stubs/)
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'ABIL_BOLLETTINO', 'SI');
INSERT INTO tab_param_bollettino (tipo_bollettino, url_pdfservice, conto_postel, cod_cliente, int_conto_postel1, int_conto_postel2, causale, imp_sped_postel, imp_segr_postel) VALUES (1, 'http://localhost:8087/PDFService/ws/example', '1234567', '000000000000000000', 'COMUNE DI PROVA', 'SERVIZIO SOCIALE', 'quota sociale', 1.50, 0.50);


-- 003 seldelor (webhs): un esame di Maria Rossi, di MROSSI (uid 2, gruppo 2: il gruppo lo legge soltanto)
INSERT INTO tipo_accertamento (tipo_accertamento_cod, tipo_accertamento_des) VALUES ('ECG', 'Elettrocardiogramma');
INSERT INTO struttura (struttura_cod, struttura_des) VALUES ('S01', 'Distretto di Pisa');
INSERT INTO qualifica (qualifica_cod, qualifica_des) VALUES ('MED', 'Medico');
INSERT INTO operatore (operatore_codfis, operatore_nome, operatore_cognome, operatore_istat_qualifica) VALUES ('VRDLGU70A01G702K', 'Luigi', 'Verdi', 'MED');
INSERT INTO comune (comune_cod, comune_des) VALUES ('050026', 'Pisa');
INSERT INTO assistito (assistito_codfis, assistito_nome, assistito_cognome, assistito_sesso, assistito_data_nas, assistito_istat_comune_nas) VALUES ('RSSMRA40A41G702X', 'Maria', 'Rossi', 'F', DATE '1940-01-01', '050026');
INSERT INTO accertamento (accertamento_id, accertamento_data, acc_struttura_cod, acc_tipo_accertamento_cod, acc_assistito_codfis, acc_operatore_codfis, acc_evento_sociosan_des) VALUES ('ACC0001', DATE '2024-03-01', 'S01', 'ECG', 'RSSMRA40A41G702X', 'VRDLGU70A01G702K', 'Controllo annuale');
INSERT INTO risultato (risultato_id, ris_accertamento_id, ris_descrizione) VALUES (0, 'ACC0001', 'Ritmo sinusale');
INSERT INTO permesso (accertamento_id, jisas_uid, jisas_gid, jisas_mask) VALUES ('ACC0001', 2, 2, 'RWDR-----');

-- 013/014/015 sinssnt: procedura SINS_AS sullo stesso database, per ADMIN e MROSSI
INSERT INTO isas_proc (isas_pid, isas_kproc, isas_uid, isas_gid, isas_descr) VALUES (2, 'SINS_AS', 1, 1, 'Servizi socio-sanitari');
INSERT INTO isas_procuser (isas_pid, isas_uid, isas_gid, isas_umask) VALUES (2, 1, 1, 'RWDRWDR--');
INSERT INTO isas_procuser (isas_pid, isas_uid, isas_gid, isas_umask) VALUES (2, 2, 2, 'RWDRWDR--');
INSERT INTO isas_procdb (isas_pid, isas_dbid, isas_default) VALUES (2, 1, '1');
-- un contributo del comune 050026 sul capitolo CAP1, con budget 2024 e un impegno
INSERT INTO sussidi (codice_suss, capitolo_suss) VALUES ('C01', 'CAP1');
INSERT INTO sussidi (codice_suss, capitolo_suss) VALUES ('C02', NULL);
INSERT INTO contributi (cod_contrib, progressivo, n_cartella, cod_comune_auto) VALUES ('C01', 1, 1, '050026');
INSERT INTO co_economici (eco_anno, eco_codice, eco_comune, eco_descri, eco_socsan, eco_budget, eco_impegn, eco_liquid) VALUES ('2024', 'CAP1', '050026', 'Assistenza economica', '1', 1000, 0, 0);
INSERT INTO co_ecoimpegni (imp_anno, imp_codice, imp_comune, imp_progr, imp_data, imp_descr, imp_budget, imp_liquidato) VALUES ('2024', 'CAP1', '050026', 1, DATE '2024-01-01', 'Impegno 2024', 1000, 0);
-- CAP3 con due impegni piccoli, CAP4 con il solo conto 2024
INSERT INTO sussidi (codice_suss, capitolo_suss) VALUES ('C03', 'CAP3');
INSERT INTO sussidi (codice_suss, capitolo_suss) VALUES ('C04', 'CAP4');
INSERT INTO contributi (cod_contrib, progressivo, n_cartella, cod_comune_auto) VALUES ('C03', 1, 1, '050026');
INSERT INTO contributi (cod_contrib, progressivo, n_cartella, cod_comune_auto) VALUES ('C04', 1, 1, '050026');
INSERT INTO co_economici (eco_anno, eco_codice, eco_comune, eco_descri, eco_socsan, eco_budget, eco_impegn, eco_liquid) VALUES ('2024', 'CAP3', '050026', 'Rette', '1', 100, 0, 0);
INSERT INTO co_ecoimpegni (imp_anno, imp_codice, imp_comune, imp_progr, imp_data, imp_descr, imp_budget, imp_liquidato) VALUES ('2024', 'CAP3', '050026', 1, DATE '2024-01-01', 'Primo', 10, 0);
INSERT INTO co_ecoimpegni (imp_anno, imp_codice, imp_comune, imp_progr, imp_data, imp_descr, imp_budget, imp_liquidato) VALUES ('2024', 'CAP3', '050026', 2, DATE '2024-01-01', 'Secondo', 10, 0);
INSERT INTO co_economici (eco_anno, eco_codice, eco_comune, eco_descri, eco_socsan, eco_budget, eco_impegn, eco_liquid) VALUES ('2024', 'CAP4', '050026', 'Trasporti', '1', 1000, 0, 0);
-- Toscana (ubicazione 1); eventi abilitati per le zone Z1 e Z3, non per Z2; Z3 senza codice inviante
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'ADRSA_UBIC', '1');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'ABIL_EVENTI', 'Z1=SI#Z2=NO#Z3=SI');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'ADRSA_INVIANTE', 'Z1=090201#Z2=090201');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'codice_regione', '090');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'codice_usl', '205');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'ADRSA_REG_ERO', '090');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'ADRSA_ASL_ERO', '205');
INSERT INTO operatori (codice, cognome, cod_zona) VALUES ('OP1', 'Neri', 'Z1');
INSERT INTO operatori (codice, cognome, cod_zona) VALUES ('OP2', 'Gialli', 'Z2');
INSERT INTO operatori (codice, cognome, cod_zona) VALUES ('OP3', 'Bruni', 'Z3');
INSERT INTO operatori (codice, cognome, nome, cod_presidio) VALUES ('MROSSI', 'Rossi', 'Mario', 'P01');
INSERT INTO presidi (codreg, codazsan, codpres, despres) VALUES ('090', '205', 'P01', 'Sede di Pisa');
INSERT INTO comuni (codice, descrizione, cod_reg, cod_usl, cod_distretto) VALUES ('050026', 'Pisa', '090', '205', 'D1');
INSERT INTO distretti (cod_distr, des_distr, cod_zona) VALUES ('D1', 'Zona pisana', '29');
INSERT INTO staciv (cod_reg, descrizione) VALUES ('2', 'Coniugato');
INSERT INTO titstu (cod_reg, descrizione) VALUES ('3', 'Licenza media');
INSERT INTO cartella (n_cartella, cognome, nome, cod_fisc, cod_usl, sesso, data_nasc, cittadinanza, stato_civile, titolo_studio, team_numero, data_apertura) VALUES (1, 'ROSSI', 'MARIA', 'RSSMRA40A41G702X', '12345', 'F', DATE '1940-01-01', '100', '2', '3', '80380001234567890123', DATE '2024-01-10');
INSERT INTO anagra_c (n_cartella, data_variazione, indirizzo, citta, badante, num_fam) VALUES (1, DATE '2024-01-10', 'Via Roma 1', '050026', 'N', '2');
INSERT INTO rt_segnalazione (n_cartella, pr_data, id_caso, zona_segnalazione) VALUES (1, DATE '2023-06-01', 100, '29');
INSERT INTO tabpipp (pipp_tipo, pipp_codi, pipp_des, pipp_sottotipo, pipp_importo) VALUES ('V', '0000019', 'VACCINAZIONE INFLUENZA', '4', 6.20);
-- il caso 100 della cartella 1, sanitario e attivo, segnalato nella zona 29
INSERT INTO caso (n_cartella, pr_data, id_caso, origine, stato, tempo_t, dt_segnalazione, dt_presa_carico) VALUES (1, DATE '2023-06-01', 100, 1, 1, 0, DATE '2023-06-01', DATE '2023-06-05');
-- contributo ammesso 1 e respinto 2, servizio domiciliare al 30% e al 90%, quote RSA della cartella 1
INSERT INTO psa_ct (cont_anno, cont_id, cont_stato_esito, cont_quota_mese) VALUES ('2024', 1, 'AMM', 250);
INSERT INTO psa_ct (cont_anno, cont_id, cont_stato_esito, cont_quota_mese) VALUES ('2024', 2, 'RESP', 400);
INSERT INTO psa_pap (pap_anno, pap_id, pap_perc_concorso) VALUES ('2024', 1, 30);
INSERT INTO psa_pap (pap_anno, pap_id, pap_perc_concorso) VALUES ('2024', 2, 90);
INSERT INTO psa_rs_componenti (rsa_anno, rsa_id, n_cartella, quota_iniziale, quota_successiva) VALUES ('2024', 1, 1, 300, 320);
-- progetto 1 della cartella 1 con un intervento sospeso al primo livello e uno concluso
INSERT INTO ass_progetto (n_cartella, n_progetto, ap_data_apertura, ap_ass_ref, jisas_uid, jisas_gid, jisas_mask) VALUES (1, 1, DATE '2024-01-10', 'OP1', 1, 1, 'RWDRWDR--');
INSERT INTO ass_interventi (n_cartella, n_progetto, cod_obbiettivo, n_obbiettivo, n_intervento, int_cod_intervento, int_data_ins) VALUES (1, 1, 'OB1', 1, 1, '01020003', DATE '2024-01-12');
INSERT INTO ass_interventi (n_cartella, n_progetto, cod_obbiettivo, n_obbiettivo, n_intervento, int_cod_intervento, int_data_ins) VALUES (1, 1, 'OB1', 1, 2, '01020003', DATE '2024-01-20');
INSERT INTO ass_interventi_dett (n_cartella, n_progetto, cod_obbiettivo, n_intervento, flag_livello, flag_esito) VALUES (1, 1, 'OB1', 1, '1', '2');
INSERT INTO ass_interventi_dett (n_cartella, n_progetto, cod_obbiettivo, n_intervento, flag_livello, flag_esito) VALUES (1, 1, 'OB1', 2, '1', '1');
INSERT INTO tab_settore_interv (cod_settore_interv, des_settore_interv) VALUES ('01', 'Anziani');
INSERT INTO tab_tipo_interv (cod_settore_interv, cod_tipo_interv, des_tipo_interv) VALUES ('01', '02', 'Domiciliare');
INSERT INTO tab_interventi (cod_settore_interv, cod_tipo_interv, cod_intervento, des_intervento, cod_gruppo_interv) VALUES ('01', '02', '0003', 'Assistenza domiciliare', 'G1');
INSERT INTO tab_gruppo_interv (cod_gruppo_interv, des_gruppo_interv) VALUES ('G1', 'Servizi alla persona');
-- RSA1 a gestione indiretta, aperta dal lunedi' al venerdi' (tipo R, modulo M1) con 10 posti per giorno e chiusa il
-- 15/03/2024; tariffa sociale T1; ricovero della cartella 1 dal 01/03/2024 al 31/03/2024; conto RSA01 del centro di costo CC1
INSERT INTO istituti (ist_codice, ist_descri, st_tipoges) VALUES ('RSA1', 'Residenza Il Poggio', 'I');
INSERT INTO rsa_tipo_tariffa (tar_codice, tar_descri, tar_sansoc, tar_tipoist, tar_org_mod) VALUES ('T1', 'Quota sociale diurna', '2', 'R', 'M1');
INSERT INTO rsa_giorni_istituto (cod_istituto, cod_tipoist, giorno_sett) VALUES ('RSA1', 'R', 2);
INSERT INTO rsa_giorni_istituto (cod_istituto, cod_tipoist, giorno_sett) VALUES ('RSA1', 'R', 3);
INSERT INTO rsa_giorni_istituto (cod_istituto, cod_tipoist, giorno_sett) VALUES ('RSA1', 'R', 4);
INSERT INTO rsa_giorni_istituto (cod_istituto, cod_tipoist, giorno_sett) VALUES ('RSA1', 'R', 5);
INSERT INTO rsa_giorni_istituto (cod_istituto, cod_tipoist, giorno_sett) VALUES ('RSA1', 'R', 6);
INSERT INTO rsa_posti_istituto (cod_istituto, cod_tipoist, cod_org_mod, giorno_sett, posti_f, posti_m, posti_disp_f, posti_disp_m, flag_dist_sesso) VALUES ('RSA1', 'R', 'M1', 2, 10, 10, 10, 10, 'N');
INSERT INTO rsa_posti_istituto (cod_istituto, cod_tipoist, cod_org_mod, giorno_sett, posti_f, posti_m, posti_disp_f, posti_disp_m, flag_dist_sesso) VALUES ('RSA1', 'R', 'M1', 3, 10, 10, 10, 10, 'N');
INSERT INTO rsa_posti_istituto (cod_istituto, cod_tipoist, cod_org_mod, giorno_sett, posti_f, posti_m, posti_disp_f, posti_disp_m, flag_dist_sesso) VALUES ('RSA1', 'R', 'M1', 4, 10, 10, 10, 10, 'N');
INSERT INTO rsa_posti_istituto (cod_istituto, cod_tipoist, cod_org_mod, giorno_sett, posti_f, posti_m, posti_disp_f, posti_disp_m, flag_dist_sesso) VALUES ('RSA1', 'R', 'M1', 5, 10, 10, 10, 10, 'N');
INSERT INTO rsa_posti_istituto (cod_istituto, cod_tipoist, cod_org_mod, giorno_sett, posti_f, posti_m, posti_disp_f, posti_disp_m, flag_dist_sesso) VALUES ('RSA1', 'R', 'M1', 6, 10, 10, 10, 10, 'N');
INSERT INTO rsa_apertura_istituto (cod_istituto, cod_tipoist, data, aperto) VALUES ('RSA1', 'R', DATE '2024-03-15', 'N');
INSERT INTO rsa_ricoveri (n_cartella, ric_codist, ric_datric, ric_datdim) VALUES (1, 'RSA1', DATE '2024-03-01', DATE '2024-03-31');
INSERT INTO rsa_economici (eco_anno, eco_codice, eco_centrocosto, eco_descri, eco_dareavere, eco_socsan, eco_previs, eco_utiliz, eco_impreale, eco_imppresu) VALUES ('2024', 'RSA01', 'CC1', 'Rette RSA', 'D', '2', 20000, 0, 0, 0);
INSERT INTO rsa_centrocosto (codice, descrizione) VALUES ('CC1', 'Anziani');
-- graduatoria RSA: zona Z1 della USL 205 sulla tabella rsa_punteggio (configurazione empoli); la cartella 2 con il
-- progetto aperto dal 01/02/2024, due scale sociali (l'ultima a 12) e due valutazioni (l'ultima di isogravita' 3)
INSERT INTO rsa_tab_gestgrad (zona, cod_usl, tabella, config) VALUES ('Z1', '205', 'rsa_punteggio', 'empoli');
INSERT INTO progetto (n_cartella, pr_data) VALUES (2, DATE '2024-02-01');
INSERT INTO sc_valsoc_adeamb (n_cartella, data, punteggio) VALUES (2, DATE '2024-02-05', 18);
INSERT INTO sc_valsoc_adeamb (n_cartella, data, punteggio) VALUES (2, DATE '2024-02-20', 12);
INSERT INTO puauvm (n_cartella, pr_data, pr_progr, liv_isogravita) VALUES (2, DATE '2024-02-01', 1, 2);
INSERT INTO puauvm (n_cartella, pr_data, pr_progr, liv_isogravita) VALUES (2, DATE '2024-02-01', 2, 3);
-- il medico 123456; transcodifiche della vaccinazione antinfluenzale, della antitetanica (scaduta a fine 2023) e
-- dell'accesso ADI; una prestazione gia' caricata non si ricarica (MW_CTR_INS_PREST); Giuseppe Verdi (cartella 3) con
-- l'autorizzazione ADI dal 10/04/2024; dal medico, per lui: MW0001 caricata (due volte in intmmg), MW0002 ADI del
-- 09/04 senza autorizzazione, MW0003 ADI del 16/04 autorizzata dopo l'invio, MW0004 ADI dell'08/04, MW0005 doppione
-- di MW0001
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('SINS', 'MW_CTR_INS_PREST', 'SI');
INSERT INTO cartella (n_cartella, cognome, nome, cod_fisc, sesso, data_nasc, data_apertura) VALUES (3, 'VERDI', 'GIUSEPPE', 'VRDGPP45B12G702K', 'M', DATE '1945-02-12', DATE '2024-01-02');
INSERT INTO medici (mecodi, mecogn, menome, metipo) VALUES ('123456', 'BIANCHI', 'LUCA', '1');
INSERT INTO trcod_pipp (est_tipo, est_codi, pipp_tipo, pipp_codi) VALUES ('V', '0000019', 'V', '0000019');
INSERT INTO trcod_pipp (est_tipo, est_codi, pipp_tipo, pipp_codi) VALUES ('R', '0000011', 'V', '0000011');
INSERT INTO trcod_pipp (est_tipo, est_codi, pipp_tipo, pipp_codi) VALUES ('P', '0000016', '1', '0000016');
INSERT INTO tabpipp (pipp_tipo, pipp_codi, pipp_des, pipp_sottotipo, pipp_importo, pipp_datafine) VALUES ('V', '0000011', 'VACCINAZIONE TETANO', '4', 6.20, DATE '2023-12-31');
INSERT INTO tabpipp (pipp_tipo, pipp_codi, pipp_des, pipp_sottotipo, pipp_importo) VALUES ('1', '0000016', 'ACCESSO ADI', '1', 18.00);
INSERT INTO skmmg_adi (n_cartella, skadi_data, skadi_data_inzio, skadi_data_fine) VALUES (3, DATE '2024-04-10', DATE '2024-04-10', DATE '2024-06-30');
INSERT INTO inpmmg (id_trasmissione, cod_medico, data_reg, id_paziente, cognome, nome, cod_fiscale, sesso, n_cartella, flag_err_assistito, data_prestazione, tipo_prestazione, cod_prestazione, des_prestazione, flag_err_prestazione, flag_err_autorizzazioni, flag_caricato, data_caricato, cod_operatore) VALUES ('MW0001', '123456', DATE '2024-04-20', '82', 'VERDI', 'GIUSEPPE', 'VRDGPP45B12G702K', 'M', 3, 0, DATE '2024-04-02', 'V', '0000019', 'VACCINAZIONE INFLUENZA', 0, 0, 'S', DATE '2024-04-20', 'SAMM1');
INSERT INTO inpmmg (id_trasmissione, cod_medico, data_reg, id_paziente, cognome, nome, cod_fiscale, sesso, n_cartella, flag_err_assistito, data_prestazione, tipo_prestazione, cod_prestazione, des_prestazione, flag_err_prestazione, flag_err_autorizzazioni, flag_caricato, cod_operatore) VALUES ('MW0002', '123456', DATE '2024-04-20', '82', 'VERDI', 'GIUSEPPE', 'VRDGPP45B12G702K', 'M', 3, 0, DATE '2024-04-09', 'P', '0000016', 'ACCESSO ADI', 0, 1, 'N', 'SAMM1');
INSERT INTO inpmmg (id_trasmissione, cod_medico, data_reg, id_paziente, cognome, nome, cod_fiscale, sesso, n_cartella, flag_err_assistito, data_prestazione, tipo_prestazione, cod_prestazione, des_prestazione, flag_err_prestazione, flag_err_autorizzazioni, flag_caricato, cod_operatore) VALUES ('MW0003', '123456', DATE '2024-04-20', '82', 'VERDI', 'GIUSEPPE', 'VRDGPP45B12G702K', 'M', 3, 0, DATE '2024-04-16', 'P', '0000016', 'ACCESSO ADI', 0, 1, 'N', 'SAMM1');
INSERT INTO inpmmg (id_trasmissione, cod_medico, data_reg, id_paziente, cognome, nome, cod_fiscale, sesso, n_cartella, flag_err_assistito, data_prestazione, tipo_prestazione, cod_prestazione, des_prestazione, flag_err_prestazione, flag_err_autorizzazioni, flag_caricato, cod_operatore) VALUES ('MW0004', '123456', DATE '2024-04-20', '82', 'VERDI', 'GIUSEPPE', 'VRDGPP45B12G702K', 'M', 3, 0, DATE '2024-04-08', 'P', '0000016', 'ACCESSO ADI', 0, 1, 'N', 'SAMM1');
INSERT INTO inpmmg (id_trasmissione, cod_medico, data_reg, id_paziente, cognome, nome, cod_fiscale, sesso, n_cartella, flag_err_assistito, data_prestazione, tipo_prestazione, cod_prestazione, des_prestazione, flag_err_prestazione, flag_err_autorizzazioni, flag_caricato, data_caricato, cod_operatore) VALUES ('MW0005', '123456', DATE '2024-04-20', '82', 'VERDI', 'GIUSEPPE', 'VRDGPP45B12G702K', 'M', 3, 0, DATE '2024-04-02', 'V', '0000019', 'VACCINAZIONE INFLUENZA', 0, 0, 'S', DATE '2024-04-20', 'SAMM1');
INSERT INTO intmmg (int_anno, int_mese, int_medico, int_tipo_pres, int_prestaz, int_cartella, int_data, int_codoper, int_data_reg, int_qta, int_importo, int_exp) VALUES ('2024', '04', '123456', 'V', '0000019', 3, DATE '2024-04-02', 'SAMM1', DATE '2024-04-02', 2, 6.20, 'N');


-- 001 it (AsterLogin): procedura ISASADM con l'utente GUEST/GUEST con cui filtri e Authenticator leggono le
-- tabelle isas_*; posta del promemoria su un server SMTP di questa macchina (porta 3025); utenti di prova:
-- GVERDI con la password scaduta, AFERRI con e-mail, domanda e risposta, LNERI (LDAP) e BCOSTA (certificato)
-- col codice fiscale in isas_user_dn, CFERRARI fuori dall'intervallo di validita', DMORO per gli accessi concorrenti
INSERT INTO isas_proc (isas_pid, isas_kproc, isas_uid, isas_gid, isas_descr, isas_url) VALUES (100, 'ISASADM', 1, 1, 'Amministrazione ISAS', '/seldelor/protetto/area');
INSERT INTO isas_procdb (isas_pid, isas_dbid, isas_default) VALUES (100, 1, '1');
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (100, 'GUEST', 'GUEST', 'Ospite', SYSDATE);
INSERT INTO isas_wgroup (isas_uid, isas_gid) VALUES (100, 2);
INSERT INTO isas_procuser (isas_pid, isas_uid, isas_gid, isas_umask) VALUES (100, 100, 2, 'R--------');
UPDATE isas_proc SET isas_url = '/seldelor/jrpc/LOGIN' WHERE isas_kproc = 'WEBHS';
INSERT INTO isas_conf (conf_kproc, conf_key, conf_txt, conf_num) VALUES ('ISASADM', 'AMBIENTE_LABEL', 'Ambiente di prova', NULL);
INSERT INTO isas_conf (conf_kproc, conf_key, conf_txt, conf_num) VALUES ('ISASADM', 'MAIL_EXPOSED', 'S', NULL);
INSERT INTO isas_conf (conf_kproc, conf_key, conf_txt, conf_num) VALUES ('ISASADM', 'MAIL_HOST', 'localhost', NULL);
INSERT INTO isas_conf (conf_kproc, conf_key, conf_txt, conf_num) VALUES ('ISASADM', 'MAIL_PORT', '3025', NULL);
INSERT INTO isas_conf (conf_kproc, conf_key, conf_txt, conf_num) VALUES ('ISASADM', 'MAIL_MITT', 'asterlogin@localhost', NULL);
INSERT INTO isas_message (msg_key, msg_testo, msg_obj) VALUES ('MAIL_REMIND_TXT', 'Gentile #USR#, la nuova password e'': #PWD#', 'Nuova password per #USR#');
INSERT INTO isas_news (idrecord, descr, scadenza, peso) VALUES (1, 'Portale di prova: i dati sono generati.', DATE '2099-12-31', 1);
INSERT INTO isas_news (idrecord, descr, scadenza, peso) VALUES (2, 'Notizia scaduta', DATE '2000-01-01', 2);
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (101, 'GVERDI', 'PASSWORD', 'Giulia Verdi', DATE '2000-01-01');
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change, isas_email, isas_question, isas_response) VALUES (102, 'AFERRI', 'PASSWORD', 'Anna Ferri', SYSDATE, 'aferri@localhost', 'Nome del primo gatto?', 'FUFFI');
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (103, 'LNERI', 'SOLOLDAP1', 'Laura Neri', SYSDATE);
INSERT INTO isas_user_dn (isas_uid, isas_dn) VALUES (103, 'NRELRA80A41G702Z');
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (104, 'BCOSTA', 'SOLOCERT1', 'Bruno Costa', SYSDATE);
INSERT INTO isas_user_dn (isas_uid, isas_dn) VALUES (104, 'CSTBRN75C41G702Y');
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change, data_fine_validita) VALUES (105, 'CFERRARI', 'PASSWORD', 'Carlo Ferrari', SYSDATE, DATE '2020-12-31');
INSERT INTO isas_user (isas_uid, isas_kuser, isas_pwd, isas_descr, pwd_last_change) VALUES (106, 'DMORO', 'PASSWORD', 'Davide Moro', SYSDATE);

-- 006 seldelor: anagrafe della USL e Metis (protocollo, pratiche) sui registri esterni, qui il
-- sostituto stubs.registri.RegistriDriver (HSQLDB in memoria); chiusura delle anagrafiche su AsterServices,
-- qui stubs.registri.ChiusuraAnagraficaStandIn sulla porta 8093 di questa macchina; attivita' Metis per stato,
-- un assistito INVA con due variazioni, cartelle col codice USL (4200 su due cartelle)
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'ANAGASS', 'it.pisa.seldelor.anagAss.UslLivorno');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'DRV_2CON', 'stubs.registri.RegistriDriver');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'URL_2CON', 'jdbc:stubs-registri:hsqldb:mem:anagrafe_usl;sql.syntax_ora=true');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'TYP_2CON', 'ORAX');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'IDALIENO', '07');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'UPDATE_PROC', 'ra_anag_update');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'PROTOCOLLO', 'it.pisa.seldelor.protocollo.Metis');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'GESTPR_CLASS', 'it.pisa.seldelor.gestPratica.Metis');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'DRV_2CON_METIS', 'stubs.registri.RegistriDriver');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'URL_2CON_METIS', 'jdbc:stubs-registri:hsqldb:mem:metis;sql.syntax_ora=true');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'TYP_2CON_METIS', 'ORAX');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'IDCLIENTE', '10');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'INSERT_PROC', 'clienteInserisceProtocollo');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'SETTORE', 'ML');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'INSERT_PROC_PF', 'clienteInserisceProdotto');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'INSERT_PROC_ATT', 'clienteInserisceAttivita');
INSERT INTO conf (conf_kproc, conf_key, conf_txt) VALUES ('INVA', 'INSERT_OPERAT', 'clienteInserisceOperatore');
INSERT INTO isas_conf (conf_kproc, conf_key, conf_txt, conf_num) VALUES ('ISASADM', 'URL_ASTER_SERV', 'http://localhost:8093/AsterServices/chiusuraAnagrafica', NULL);
INSERT INTO tab_metis (cod_attivita, descrizione, id_stato) VALUES ('VIS', 'Visita collegiale', 1);
INSERT INTO tab_metis (cod_attivita, descrizione, id_stato) VALUES ('VERB', 'Verbale', 1);
INSERT INTO tab_metis (cod_attivita, descrizione, id_stato) VALUES ('NOT', 'Notifica', 2);
INSERT INTO comuni (codice, descrizione, cod_reg, cod_usl, cod_distretto, cod_cap, cod_pro) VALUES ('049009', 'Livorno', '090', '206', NULL, '57100', 'LI');
INSERT INTO anagra (codice, cognome, nome, sesso, datanas, comune_nas, codfis) VALUES (1, 'BIANCO', 'PAOLO', 'M', DATE '1950-03-15', '049009', 'BNCPLA50C15E625U');
INSERT INTO anagrv (codice, datavar, comune_res, indirizzo_res, cap_res, localita_res, provincia_res, numtel1) VALUES (1, DATE '2020-01-01', '049009', 'Via Vecchia 1', '57100', 'Ardenza', 'LI', '0586000001');
INSERT INTO anagrv (codice, datavar, comune_res, indirizzo_res, cap_res, localita_res, provincia_res, comune_dom, indirizzo_dom, numtel1) VALUES (1, DATE '2024-06-01', '049009', 'Via Nuova 2', '57100', 'Antignano', 'LI', '049009', 'Via del Mare 3', '0586000002');
INSERT INTO cartella (n_cartella, cognome, nome, cod_usl) VALUES (601, 'BIANCO', 'PAOLO', '4100');
INSERT INTO cartella (n_cartella, cognome, nome, cod_usl) VALUES (602, 'NERI', 'ADA', '4200');
INSERT INTO cartella (n_cartella, cognome, nome, cod_usl) VALUES (603, 'NERI', 'ADA', '4200');

-- 006 seldelor: l'agenda 1 (lunedi' 08:30 due posti, 09:00 uno; mercoledi' 08:30 uno) e una RSA della
-- regione 090, azienda 205, a Pisa, aperta dal 2010 al 2015
INSERT INTO agenda_conf (aid, abil_alloca) VALUES (1, 'S');
INSERT INTO agenda_piano (aid, giorno, ora, num) VALUES (1, 1, '08:30', 2);
INSERT INTO agenda_piano (aid, giorno, ora, num) VALUES (1, 1, '09:00', 1);
INSERT INTO agenda_piano (aid, giorno, ora, num) VALUES (1, 3, '08:30', 1);
INSERT INTO rct_presidi_sts11 (cod_regione, cod_azienda, cod_struttura, data_inizio, data_fine, cod_comune, descrizione, cod_pubblicoprivato, tipo_ass1, tipo_ass2, aster_tipopres) VALUES ('090', '205', 'RSA001', DATE '2010-01-01', DATE '2015-12-31', '050026', 'RSA VILLA ROSA', '2', 'S09', 'S12', '1');

-- 002 it (pagine ZK degli allegati): Giovanni Neri con due esami di MROSSI (uid 2, gruppo 2), senza documenti (ognuno vuole il suo file nell'archivio: si caricano dalle pagine o dal client)
INSERT INTO tipo_accertamento (tipo_accertamento_cod, tipo_accertamento_des) VALUES ('RX', 'Radiografia');
INSERT INTO assistito (assistito_codfis, assistito_nome, assistito_cognome, assistito_sesso, assistito_data_nas, assistito_istat_comune_nas) VALUES ('NREGNN50C03G702Z', 'Giovanni', 'Neri', 'M', DATE '1950-03-03', '050026');
INSERT INTO accertamento (accertamento_id, accertamento_data, acc_struttura_cod, acc_tipo_accertamento_cod, acc_assistito_codfis, acc_operatore_codfis, acc_evento_sociosan_des) VALUES ('ACC0101', DATE '2023-10-02', 'S01', 'ECG', 'NREGNN50C03G702Z', 'VRDLGU70A01G702K', 'Controllo cardiologico');
INSERT INTO accertamento (accertamento_id, accertamento_data, acc_struttura_cod, acc_tipo_accertamento_cod, acc_assistito_codfis, acc_operatore_codfis, acc_evento_sociosan_des) VALUES ('ACC0102', DATE '2023-11-15', 'S01', 'RX', 'NREGNN50C03G702Z', 'VRDLGU70A01G702K', 'Radiografia del torace');
INSERT INTO permesso (accertamento_id, jisas_uid, jisas_gid, jisas_mask) VALUES ('ACC0101', 2, 2, 'RWDR-----');
INSERT INTO permesso (accertamento_id, jisas_uid, jisas_gid, jisas_mask) VALUES ('ACC0102', 2, 2, 'RWDR-----');

-- il centro di costo CC2 figlio di CC1 (conto RSA02 sanitario su CC1, RSA03 non sanitario su
-- CC2), CC1 associato al comune 050026; gettone giornaliero G del contributo C01 in zona Z1 dal 2024; l'impegno 1 del
-- conto RSA01 e la liquidazione 5 della cartella 1; due assenze della cartella 1 a marzo 2024; il contributo C05 non
-- attivo, autorizzato al secondo livello sull'intervento 2 del progetto 1; il ricovero dell'intervento 1 autorizzato
-- al secondo livello; l'obiettivo OB1 dal 10/01/2024; l'intervento 01020003 ha il dettaglio generico
INSERT INTO rsa_centrocosto (codice, descrizione) VALUES ('CC2', 'Disabili');
INSERT INTO rsa_assoc_ccosto (cod_centrocosto, cod_centrocosto_padre) VALUES ('CC2', 'CC1');
INSERT INTO assoc_ccosto_comuni (cod_centrocosto, cod_comune, tipo) VALUES ('CC1', '050026', 'R');
INSERT INTO rsa_economici (eco_anno, eco_codice, eco_centrocosto, eco_descri, eco_dareavere, eco_socsan, eco_previs, eco_utiliz, eco_impreale, eco_imppresu) VALUES ('2024', 'RSA02', 'CC1', 'Quota sanitaria', 'D', '1', 5000, 0, 0, 0);
INSERT INTO rsa_economici (eco_anno, eco_codice, eco_centrocosto, eco_descri, eco_dareavere, eco_socsan, eco_previs, eco_utiliz, eco_impreale, eco_imppresu) VALUES ('2024', 'RSA03', 'CC2', 'Trasporti', 'D', '0', 1000, 0, 0, 0);
INSERT INTO co_impgett (cod_zona, cod_contrib, tipo_gett_presenza, data_iniz_validita, importo_gg) VALUES ('Z1', 'C01', 'G', DATE '2024-01-01', 12.50);
INSERT INTO rsa_ecoimpegni (imp_anno, imp_codice, imp_comune, imp_progr, imp_data, imp_descr, imp_budget, imp_liquidato) VALUES ('2024', 'RSA01', 'CC1', 1, DATE '2024-01-01', 'Impegno 2024', 1000, 0);
INSERT INTO rsa_liquidazioni (n_cartella, liq_progr) VALUES (1, 5);
INSERT INTO presenze (n_cartella, data_asse) VALUES (1, DATE '2024-03-05');
INSERT INTO presenze (n_cartella, data_asse) VALUES (1, DATE '2024-03-06');
INSERT INTO sussidi (codice_suss, capitolo_suss, flag_attivo) VALUES ('C05', NULL, 'N');
INSERT INTO ass_contrib (n_cartella, n_progetto, cod_obbiettivo, n_obbiettivo, n_intervento, progressivo, data, operatore, codice_benef, cod_areadis, cod_comune_auto, tipo_contrib, cod_contrib, ass_unimis, int_freq, flag_livello, flag_esito, importo_comm2, importo_comm2_ass, data_inizio_comm2, data_fine_comm2) VALUES (1, 1, 'OB1', 1, 2, 1, DATE '2024-01-20', 'OP1', 1, 'D1', '050026', 'F', 'C05', 'M', 1, '3', '1', 150, 30, DATE '2024-01-01', DATE '2024-03-31');
INSERT INTO ass_ricoveri (n_cartella, n_progetto, cod_obbiettivo, n_obbiettivo, n_intervento, data, cod_istitu, cod_tipoist, data_ingresso, as_codtarso, flag_livello, flag_esito, note_assistito) VALUES (1, 1, 'OB1', 1, 1, DATE '2024-03-01', 'RSA1', 'R', DATE '2024-03-01', 'T1', '3', '1', 'Ingresso programmato');
INSERT INTO ass_obbiettivi (n_cartella, n_progetto, cod_obbiettivo, ob_data_ins) VALUES (1, 1, 'OB1', DATE '2024-01-10');
UPDATE tab_interventi SET dettaglio_intervento = 'GENERICO' WHERE cod_settore_interv = '01' AND cod_tipo_interv = '02' AND cod_intervento = '0003';

-- il motivo di sospensione 1; presa in carico e una sospensione conclusa del caso 100 (sospensioni
-- del caso, cambio di percorso); nel progetto del 01/06/2023 della cartella 1 il progetto sociale aperto e un contatto
-- infermieristico chiuso (contatti aperti); la scheda MMG del progetto di Giuseppe Verdi, con l'operatore, a cui
-- rimanda la sua autorizzazione ADI
INSERT INTO tab_voci (tab_cod, tab_val, tab_descrizione, tab_codreg) VALUES ('FTMOTSOS', '1', 'Ricovero ospedaliero', '1');
INSERT INTO rt_presacarico (n_cartella, pr_data, id_caso, dt_presa_carico, tipo_percorso) VALUES (1, DATE '2023-06-01', 100, DATE '2023-06-05', '2');
INSERT INTO caso_sospensione (n_cartella, pr_data, id_caso, progr, dt_inizio, dt_fine, motivo, codice_evento, flag_sended) VALUES (1, DATE '2023-06-01', 100, 1, DATE '2023-08-01', DATE '2023-08-10', '1', 900, 0);
INSERT INTO progetto_cont (n_cartella, pr_data, prc_tipo_op, prc_n_contatto) VALUES (1, DATE '2023-06-01', '01', 1);
INSERT INTO progetto_cont (n_cartella, pr_data, prc_tipo_op, prc_n_contatto) VALUES (1, DATE '2023-06-01', '02', 1);
INSERT INTO skinf (n_cartella, n_contatto, ski_data_apertura, ski_data_uscita) VALUES (1, 1, DATE '2023-06-05', DATE '2023-09-30');
INSERT INTO skmmg (n_cartella, pr_data, skmmg_operatore) VALUES (3, DATE '2024-01-02', 'OP1');
UPDATE skmmg_adi SET pr_data = DATE '2024-01-02' WHERE n_cartella = 3;

-- ISASTest (004): i diritti FUNC1..FUNC3 (servizi SERV1..SERV3) che l'autotest ISAS controlla, per ADMIN nella procedura WEBHS (profilo 2)
INSERT INTO isas_procprof (isas_pid, isas_profid, isas_kfunc, isas_kserv) VALUES (1, 2, 'FUNC1', 'SERV1');
INSERT INTO isas_procprof (isas_pid, isas_profid, isas_kfunc, isas_kserv) VALUES (1, 2, 'FUNC2', 'SERV2');
INSERT INTO isas_procprof (isas_pid, isas_profid, isas_kfunc, isas_kserv) VALUES (1, 2, 'FUNC3', 'SERV3');
INSERT INTO isas_userprof (isas_pid, isas_uid, isas_profid) VALUES (1, 1, 2);
