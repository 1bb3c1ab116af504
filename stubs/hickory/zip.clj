;; Stand-in for hickory.zip: required by vk-parser.core, nothing of it is called.
(ns hickory.zip)
